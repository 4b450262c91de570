package com.ixdetro.picasso.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdetro.picasso.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric and against the content server stand-in:
 * MainActivity (splash), then the HomeActivity it opens, then the feed once the privacy dialog is
 * agreed to. Prints what each screen shows and writes
 * target/screen-*.png. Run with `mvn -q test -Dtest=ShowScreen` (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Test
    public void show() throws Exception {
        HomeActivity home = AppRun.startFromLauncher();
        AppRun.settle(3000);
        print(home, "home");
        // On a first start the privacy dialog asks; agreeing loads the feed.
        DialogFragment privacy = AppRun.privacyDialog(home);
        if (privacy != null) {
            privacy.getDialog().findViewById(com.androidesk.R.id.bt_confirm).performClick();
            AppRun.settle(4000);
            print(home, "feed");
        }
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
