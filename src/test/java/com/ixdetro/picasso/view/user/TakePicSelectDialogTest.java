/*
 * Checks the avatar path that starts from the person tab: the picker dialog's gallery choice, the
 * crop, and the upload that sets the user's avatar. Nothing else plays the gallery or the crop, so
 * the test answers each started-for-result intent itself. Before answering the crop, it writes the
 * crop's output file. Login comes from the app's own start, and UserUtil's user and session are
 * cleared before and after the test.
 */
package com.ixdetro.picasso.view.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TakePicSelectDialogTest {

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

    /** Avatar → gallery → crop → the cropped image becomes the user's avatar on the server. */
    @Test
    public void croppedGalleryImageBecomesTheAvatar() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_info_avatar_iv).performClick();
        TakePicSelectDialog dialog = Robolectric.buildActivity(TakePicSelectDialog.class, AppRun.nextStarted()).setup().get();

        // The assertion on ACTION_PICK below shows that this button starts the gallery pick.
        dialog.findViewById(R.id.gender_select_girl).performClick();
        AppRun.settle(100);
        ShadowActivity.IntentForResult gallery = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A content uri serves as the gallery's answer; the dialog reacts by starting the crop,
        // which is answered next.
        shadowOf(dialog).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // the system crop writes its square to the file it was given
        ShadowActivity.IntentForResult crop = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names the file it must write through EXTRA_OUTPUT; no real crop runs, so
        // the test writes that file itself.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 400 by 400 JPEG stands for the square image the crop would produce.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        shadowOf(dialog).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waiting for the dialog to finish lets the upload complete before the server is read.
        AppRun.waitFor(dialog::isFinishing, 10);

        String avatar = AppRun.call("GET", "/v1/user/" + UserUtil.getInstance().getUid(), null)
                .getJSONObject("res").getJSONObject("user").getString("avatar");
        assertEquals(avatar, UserUtil.getInstance().getUser().avatar);
        // The avatar URL has to serve exactly the bytes of the cropped file, so the file reached
        // the server unchanged.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }
}
