/*
 * Checks the paths that upload a user's wallpaper. The first test mounts external storage with one
 * real JPEG, serves it through Media registered under the media store authority, and walks through
 * uploads, compose, the category dialog and the local photo picker. It hands each screen's result
 * back to the screen that started it, then reads the upload list from the test server. The second
 * test feeds a composed result straight into a square fragment and destroys its host, expecting
 * the upload to finish anyway. The third drives ComposerManager with a category the server refuses
 * and records the listener's calls through a proxy.
 */
package com.ixdetro.picasso.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.picasso.view.nav.NavCPFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserUploadActivityTest {

    /** The device's media store: one photo, big enough to upload. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query reads it on every call, so it
         * must be set by then.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row that holds the photo's path in the DATA column,
         * whatever the uri, selection or order.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photo.getAbsolutePath()});
            return cursor;
        }
        /**
         * The remaining operations return null or zero and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    @After
    public void logOut() {
        UserUtil.getInstance().setUser(null);
        UserUtil.setSession(null);
    }

    /** My uploads → compose: category, a photo from the device, a text → it reaches the server. */
    @Test
    public void composedPhotoIsUploadedToTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg");
        Media.photo.getParentFile().mkdirs();
        // Writes a real JPEG, so any decoding of the picked file works on actual image data.
        ImageIO.write(new BufferedImage(1080, 1920, BufferedImage.TYPE_INT_RGB), "jpg", Media.photo);
        // Registering under MediaStore.AUTHORITY sends the app's media store queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_info_upload_tv).performClick();
        UserUploadActivity uploads = Robolectric.buildActivity(UserUploadActivity.class, AppRun.nextStarted()).setup().get();
        // The right button of the uploads title bar starts the compose screen for a result, which
        // is captured next.
        uploads.findViewById(R.id.right_op).performClick();
        ShadowActivity.IntentForResult compose = shadowOf(uploads).getNextStartedActivityForResult();
        ActivityController<CPCreateActivity> cp = Robolectric.buildActivity(CPCreateActivity.class, compose.intent).setup();

        // the add tile asks for the category, then opens the device's photos
        ((GridLayout) cp.get().findViewById(R.id.upload_content_gl)).getChildAt(0).performClick();
        AppRun.settle(100);
        DialogFragment cates = (DialogFragment) cp.get().getSupportFragmentManager().findFragmentByTag("CPCateChoseDialog");
        ListView cateList = cates.getDialog().findViewById(R.id.cp_cate_list);
        AppRun.waitFor(() -> cateList.getAdapter().getCount() > 0, 10);
        // Clicks position 0 with no view and a zero id, which is enough for a listener that looks
        // the item up by position.
        cateList.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(cp.get()).getNextStartedActivityForResult();
        SelectedLocalImageActivity picker = Robolectric.buildActivity(SelectedLocalImageActivity.class, pick.intent).setup().get();
        ListView photos = picker.findViewById(R.id.selected_local_list);
        AppRun.waitFor(() -> clickable(photos) != null, 10);
        clickable(photos).performClick();
        picker.findViewById(R.id.selected_local_done).performClick();

        // Pausing before the result and resuming after it follows the lifecycle a real return goes
        // through, so code that refreshes on resume sees the picked photo.
        cp.pause();
        shadowOf(cp.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        cp.resume();
        ((EditText) cp.get().findViewById(R.id.upload_desc_et)).setText("my photo");
        // With a category, a photo and a text all set, the finish button has to be enabled.
        assertTrue(cp.get().findViewById(R.id.finish_tv).isEnabled());
        cp.get().findViewById(R.id.finish_tv).performClick();
        // Robolectric does not deliver results between activities, so the compose screen's result
        // is handed to the uploads screen by hand.
        shadowOf(uploads).receiveResult(compose.intent, shadowOf(cp.get()).getResultCode(), shadowOf(cp.get()).getResultIntent());

        String list = "/v1/user/" + UserUtil.getInstance().getUid() + "/upload/wallpaper";
        // The upload runs asynchronously, so the server's list is polled until it holds at least
        // one entry.
        AppRun.waitFor(() -> AppRun.call("GET", list, null).optJSONObject("res").optJSONArray("wallpaper").length() > 0, 20);
        JSONArray mine = AppRun.call("GET", list, null).getJSONObject("res").getJSONArray("wallpaper");
        // The first entry's desc must be the text typed into the compose screen.
        assertEquals("my photo", mine.getJSONObject(0).getString("desc"));
    }

    /** The square's upload goes on to its end after the user has left the screen. */
    @Test
    public void squareUploadEndsAfterTheScreenIsLeft() throws Exception {
        AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        UploadBean photo = new UploadBean();
        // The upload item is a 200 KiB file of zero bytes in the app's cache, with category c1.
        photo.filePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg").getPath();
        Files.write(new File(photo.filePath).toPath(), new byte[200 * 1024]);
        photo.cate = new CategoryBean();
        photo.cate.id = "c1";
        ArrayList<UploadBean> items = new ArrayList<>();
        items.add(photo);

        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A square fragment for the square URL is added to a bare FragmentActivity instead of the
        // home screen.
        NavCPFragment square = NavCPFragment.instanceFragment(UrlUtil.getSquareUrl());
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
        // The result goes straight to the fragment, as if the compose screen had just returned
        // success with one item and a text.
        square.onActivityResult(CPCreateActivity.REQUEST_CODE, CPCreateActivity.RESULT_SUCCESS_CODE,
                new Intent().putParcelableArrayListExtra(CPCreateActivity.KEY_RESULT_ITEMS, items)
                .putExtra(CPCreateActivity.KEY_RESULT_DESC, "my photo"));
        // The host is paused, stopped and destroyed before the upload ends; the toast that follows
        // shows the upload outlived the screen.
        screen.pause().stop().destroy();
        AppRun.waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    /** An upload the server refuses tells its listener that it failed and has ended. */
    @Test
    public void aRefusedUploadFailsAndEnds() {
        AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        ArrayList<String> calls = new ArrayList<>();
        // The dynamic proxy records each listener method's name in call order, without the test
        // needing to implement every method of the interface; every call returns null.
        ComposerManager.OnComposerListener listener = (ComposerManager.OnComposerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ComposerManager.OnComposerListener.class}, (p, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // a category the server doesn't know
        ComposerManager.composerImageFeed(RuntimeEnvironment.getApplication(), "my photo",
                new ArrayList<>(Arrays.asList("c404")), new ArrayList<>(Arrays.asList("photo.jpg")), listener);
        // Waiting for finishUpload and then comparing the whole list proves that onFail came first
        // and that nothing else was called.
        AppRun.waitFor(() -> calls.contains("finishUpload"), 20);
        assertEquals(Arrays.asList("onFail", "finishUpload"), calls);

        // an upload is never equal to an item of another kind
        UploadBean upload = new UploadBean();
        upload.id = "c1";
        assertFalse(upload.equals(new CategoryBean()));
    }

    /**
     * Depth-first, with children in order: it returns v itself when v has a click listener, else
     * the first match among its children, else null.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
