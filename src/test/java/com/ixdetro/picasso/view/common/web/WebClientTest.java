/*
 * Checks the VIP payment calls of the page's script interface and the user refresh after them,
 * with a logged-in user on a web screen opened from home. Each payment call gets the page URLs for
 * the paid, failed and in-progress outcomes. Here both calls end unpaid, so the web view must load
 * the failed URL. The refresh must replace the user object, which stays without VIP both in the
 * bean and in VipManager's local record.
 */
package com.ixdetro.picasso.view.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /** Buying VIP from the page: Alipay and WeChat Pay both end unpaid, and the user stays no VIP. */
    @Test
    public void aVipPurchaseEndsUnpaidAndTheUserStaysNoVip() {
        HomeActivity home = AppRun.startAndAgree();
        // Waits for the login that starts with the home screen before any payment call.
        AppRun.waitFor(UserUtil::isLogin, 20);
        WebActivity.launch(home, UrlUtil.getDiscoverUrl());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        WebClient js = (WebClient) shadowOf(page).getJavascriptInterface(WebViewUtil.JS_INTERFACE_NAME);

        // the page names the pages to go on to after each outcome
        String paid = Const.URL.HOST + "/web/user/vip/paysuccess?order_id=o1";
        String failed = Const.URL.HOST + "/web/user/vip/payfail?order_id=o1";
        // Must end with the cancel toast and the failed URL loaded.
        js.alipay("subject=VIP&total_fee=30", paid, failed, Const.URL.HOST + "/web/user/vip/paying?order_id=o1");
        AppRun.waitFor(() -> failed.equals(shadowOf(page).getLastLoadedUrl()), 10);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        String wxFailed = Const.URL.HOST + "/web/user/vip/payfail?order_id=o2";
        // The order id differs from the first call's, so the wait can only pass on this call's
        // failed URL.
        js.wxpay("{\"appid\":\"wx\",\"prepayid\":\"p2\"}", paid, wxFailed, Const.URL.HOST + "/web/user/vip/paycancel");
        AppRun.waitFor(() -> wxFailed.equals(shadowOf(page).getLastLoadedUrl()), 10);

        UserBean before = UserUtil.getInstance().getUser();
        js.refreshUserInfo();
        // Compared by identity, not equality: refreshUserInfo must set a new UserBean object.
        AppRun.waitFor(() -> UserUtil.getInstance().getUser() != before, 10);
        assertNotSame(before, UserUtil.getInstance().getUser());
        assertFalse(UserUtil.getInstance().getUser().vip);
        assertFalse(VipManager.isVipLocal(activity));
    }
}
