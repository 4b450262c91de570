// Billing stand-in for Alipay's PayTask (the served 15.8.40 has no pay(String)): it never pays;
// every order is answered as cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Alipay's answer to an order: resultStatus 6001, the user cancelled. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
