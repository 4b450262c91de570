package com.ixdetro.picasso;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidesk.R;
import com.androidesk.stubserver.ContentServer;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.picasso.view.PrivacyFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the tests need it: the content server stand-in, the main looper while background
 * work answers, and the start from the launcher through the splash to the home.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the content server stand-in once per JVM; call before any app class reads Const. */
    public static void server() {
        ContentServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds, or fails after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            settle(20);
        }
    }

    /** Lets background work answer for the given milliseconds, running what it posts. */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app asked to start last, or null; it is taken off the queue. */
    public static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the launcher and follows the splash to the activity it opens. */
    public static HomeActivity startFromLauncher() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent home = nextStarted();
        for (int i = 0; home == null && i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            home = nextStarted();
        }
        assertNotNull("the splash opened nothing", home);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        settle(300);
        return activity;
    }

    /** The privacy dialog the home shows on a first start, or null. */
    public static DialogFragment privacyDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivacyFragment && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** Starts the app from the launcher and agrees to the privacy dialog, as a new user does. */
    public static HomeActivity startAndAgree() {
        HomeActivity home = startFromLauncher();
        DialogFragment privacy = privacyDialog(home);
        if (privacy != null) {
            privacy.getDialog().findViewById(R.id.bt_confirm).performClick();
            settle(500);
        }
        return home;
    }
}
