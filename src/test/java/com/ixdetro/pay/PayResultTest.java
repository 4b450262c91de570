/*
 * Checks that PayResult splits a string of "key={value};" parts into its resultStatus and result
 * values, and keeps the braces, ';' and '=' inside the result whole.
 */
package com.ixdetro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    /** WebClient decides paid / pending / failed on resultStatus; the result part may hold ';' and braces. */
    @Test
    public void splitsTheAlipayResultString() {
        // The nested msg holds ';', '=' and braces, so splitting on ';' or stopping at the first
        // '}' would cut the result short.
        String json = "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"a;b={c}\"},\"sign\":\"s\"}";
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={" + json + "}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals(json, paid.getResult());

        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());

        // A null input must give a null status rather than throw.
        assertNull(new PayResult(null).getResultStatus());
    }
}
