/*
 * Runs the app's ad flows with the server from AppRun.server(). It covers the home's ad dialog,
 * the native and float ads, the ad-app offer on a later start, a banner and ad page among
 * wallpaper details, and a video network that fails to load. newProcess clears AdAgent.sInstance
 * and IxdetroApplication.dialogConfig by reflection, so a start behaves as in a fresh process. Ad
 * shows are counted through AppRun.events by event, slot and network, read before and after each
 * action, and DbHelper is closed after every test.
 */
package com.quarivik.adkit.polymers.polymer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.util.NetUtil;
import com.qq.e.ads.banner.BannerView;
import com.quarivik.dict.SharedPrefUtils;
import org.robolectric.Robolectric;
import java.util.ArrayList;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidesk.R;
import com.ixdetro.ad.AdAgent;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.ad.AdDialogFragment;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.quarivik.adkit.polymers.polymer.utils.ArkVideoCallbacks;
import com.quarivik.dict.ConfigMapLoader;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ADToolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /** The home's ad dialog opens one of its links; a native ad in the feed, the float ad after the start. */
    @Test
    public void theHomeShowsItsAdDialogANativeAdAndItsFloatAd() throws Exception {
        newProcess();
        // Counts taken before the start, so the waits below look only for shows this test causes.
        int natives = AppRun.events("adkit_show", "6", "gdt");
        int floats = AppRun.events("adkit_show", "8", "gdt");
        HomeActivity home = AppRun.startAndAgree();
        Dialog dialog = null;
        // Several dialogs may be shown during the start; the loop keeps the last one still showing
        // that has the ad image.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.ad_dialog_img) != null) {
                dialog = d;
            }
        }
        assertNotNull(dialog);
        dialog.findViewById(R.id.ad_dialog_img).performClick();
        Intent web = AppRun.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String links = ConfigMapLoader.getInstance().getResponseMap().get("ad_dialog_links");
        // The opened URL must be one of the comma-separated entries in the config's
        // ad_dialog_links.
        assertTrue(Arrays.asList(links.split(",")).contains(web.getStringExtra("key_url")));

        AppRun.waitFor(() -> AppRun.events("adkit_show", "6", "gdt") > natives, 10);

        // Advancing the main looper's clock by 5 seconds runs work delayed after the start, after
        // which the float ad must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup floatAd = home.findViewById(R.id.home_recommend_iv);
        assertEquals(View.VISIBLE, floatAd.getVisibility());
        // The float ad's view must be the last child added to the home_recommend_iv container.
        assertTrue(floatAd.getChildAt(floatAd.getChildCount() - 1) instanceof NativeExpressADView);
        AppRun.waitFor(() -> AppRun.events("adkit_show", "8", "gdt") > floats, 10);
    }

    /** A ksad reward or full-screen video that fails to load is reported, then the flow closes. */
    @Test
    public void aKsadVideoThatFailsToLoadIsReportedThenCloses() throws Exception {
        Map<String, String> map = ConfigMapLoaderTest.loaded().getResponseMap();
        String reward = map.get("adkit_config_3");
        String full = map.get("adkit_config_4");
        // A config that is open and lists only ksad, so no other network can answer either load.
        String ksad = "{open:true,sort:[ksad],app_key:{ksad:'1'},sub_key:{ksad:'0'}}";
        StringBuilder heard = new StringBuilder();
        // A dynamic proxy appends each callback's method name in call order, so the assert checks
        // both which callbacks fire and their sequence. Returning the builder is harmless only
        // while these callbacks return void, since a proxy discards the handler's result for void
        // methods.
        ArkVideoCallbacks callbacks = (ArkVideoCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ArkVideoCallbacks.class}, (proxy, method, args) -> heard.append(method.getName()).append(' '));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The finally puts back both original config strings, so the shared response map does not
        // carry the ksad config into other tests even if a load throws.
        try {
            map.put("adkit_config_3", ksad);
            map.put("adkit_config_4", ksad);
            ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect(activity, callbacks);
            ADTool.getADTool().getManager().getVideoWrapper().loadFullDirect(activity, callbacks);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            map.put("adkit_config_3", reward);
            map.put("adkit_config_4", full);
        }
        // Each load reports its error and then closes, first the reward video and then the
        // full-screen one.
        assertEquals("onLoadAdsError onAdClose onLoadAdsError onAdClose ", heard.toString());
    }

    /** A new process: no ad client and no home ad dialog config made yet. */
    private static void newProcess() throws Exception {
        // Clearing these two statics puts the app back to where a new process starts: no AdAgent
        // instance and no home ad-dialog config.
        Field agent = AdAgent.class.getDeclaredField("sInstance");
        agent.setAccessible(true);
        agent.set(null, null);
        Field dialogConfig = IxdetroApplication.class.getDeclaredField("dialogConfig");
        dialogConfig.setAccessible(true);
        dialogConfig.set(null, null);
    }

    /** A later start offers the ad network's apps from the ads kept before; a tap downloads one. */
    @Test
    public void aLaterStartOffersTheAdAppsAndATapDownloadsOne() throws Exception {
        newProcess();
        AppRun.startAndAgree();
        // The first start must have kept an ad app before the second start can offer the apps from
        // it.
        AppRun.waitFor(() -> AdUtil.getAdApp() != null, 10);

        // The second start comes from the launcher, after the agreement was already accepted in
        // the first.
        newProcess();
        HomeActivity home = AppRun.startFromLauncher();
        DialogFragment apps = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
        assertTrue(apps instanceof AdDialogFragment);
        ViewGroup list = apps.getDialog().findViewById(R.id.ad_app_list);
        // Two rows are offered; the second one's title is checked against the server's data.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("猫咪乐园", ((TextView) second.findViewById(R.id.ad_app_title)).getText().toString());

        second.performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap starts a download whose first notification carries the app's title.
        assertEquals("猫咪乐园", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Wallpaper details carry a banner, and an ad page among them downloads its app on a tap. */
    @Test
    public void theDetailsCarryABannerAndAnAdPageWhoseTapDownloadsTheApp() throws Exception {
        newProcess();
        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(() -> AdUtil.getAdApp() != null, 10);
        // A high count under rateShowTime, the key the rating limit reads, keeps the rate dialog
        // from covering the detail screen.
        SharedPrefUtils.put("rateShowTime", 99);
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(app, UrlUtil.getItemListUrl("wallpaper")));
        DetailActivity.launch(home, null, null, items, 0);
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);
        assertNotNull(find(detail.getWindow().getDecorView(), BannerView.class));

        // the big ad of index 3 comes third
        ViewPager pager = detail.findViewById(R.id.detail_viewpager);
        DetailPagerAdapter<?> adapter = (DetailPagerAdapter<?>) pager.getAdapter();
        assertTrue(adapter.getItems().get(2) instanceof DetailAdBean);
        pager.setCurrentItem(2);
        AppRun.settle(300);
        // After setCurrentItem and the settle, the adapter returns the Fragment for position 2,
        // whose view can then be tapped.
        Fragment page = (Fragment) adapter.instantiateItem(pager, 2);
        page.getView().findViewById(R.id.wp_header_img).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("星空相机", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view of
     * the given type, or null when the tree holds none.
     */
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
