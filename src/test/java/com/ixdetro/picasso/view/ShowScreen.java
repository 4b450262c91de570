package com.ixdetro.picasso.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidesk.stubserver.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a launcher would, under Robolectric and against the content server stand-in:
 * MainActivity (splash), then the HomeActivity it opens. Prints what each screen shows and writes
 * target/screen-*.png. Run with `mvn -q test -Dtest=ShowScreen` (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The splash asks for these before it loads its ad.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1);
        print(main, "splash");
        Intent next = shadowOf(app).getNextStartedActivity();
        for (int i = 0; next == null && i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("=== the splash opened nothing");
            return;
        }
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle(3);
        print(home, "home");
        // On a first start the privacy dialog asks; agreeing loads the feed.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivacyFragment) {
                ((DialogFragment) f).getDialog().findViewById(com.androidesk.R.id.bt_confirm).performClick();
                settle(4);
                print(home, "feed");
            }
        }
    }

    /** Lets background requests answer and their callbacks run on the main looper. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity, String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("=== screen of ").append(activity.getClass().getName()).append('\n');
        View decor = activity.getWindow().getDecorView();
        dump(decor, 0, sb);
        shot(decor, name);
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                sb.append("=== dialog ").append(f.getClass().getSimpleName()).append('\n');
                dump(dialog.getWindow().getDecorView(), 0, sb);
                shot(dialog.getWindow().getDecorView(), name + "-" + f.getClass().getSimpleName());
            }
        }
        System.out.print(sb);
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or laid out off screen (e.g. the ViewPager's next page)
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName()).append(": ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    private static void shot(View v, String name) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== wrote " + file.getPath());
    }
}
