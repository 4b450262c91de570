/*
 * Drives TransferManager.transferAction with two ACTION_VIEW links built by view(). A web link
 * whose url parameter is a file path must start nothing and show the op_failed toast. A user link
 * naming the logged-in user must start a screen whose key_url extra is the notice-center URL. The
 * user is set inside the test and cleared after it, so the login does not carry into other tests.
 */
package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The links that open no item: a web link to something other than a web page, and a link to the
 * logged-in user, which opens their notices.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void logOut() {
        UserUtil.getInstance().setUser(null);
    }

    @Test
    public void aWebLinkMustNameAWebPageAndOnesOwnUserLinkOpensTheNotices() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TransferManager.transferAction(from, view("androidesk://web?url=file:///sdcard/page.html"));
        // Gives any delayed start time to happen, so the null below means nothing was opened at
        // all.
        AppRun.settle(50);
        assertNull(AppRun.nextStarted());
        assertEquals(from.getString(R.string.op_failed), ShadowToast.getTextOfLatestToast());

        UserBean me = new UserBean();
        me.id = "u1";
        UserUtil.getInstance().setUser(me);
        TransferManager.transferAction(from, view("androidesk://user/u1"));
        // This is checked with no settle, so the start is expected during the call itself.
        assertEquals(UrlUtil.getNoticeCenterMsgUrl(), AppRun.nextStarted().getStringExtra("key_url"));
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }
}
