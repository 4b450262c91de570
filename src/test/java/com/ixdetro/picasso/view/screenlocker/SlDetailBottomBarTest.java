/*
 * Tests the screen locker that applying a theme turns on. The first test applies the first theme,
 * checks that the guide and SlService were started, and then drives the service by hand. A
 * screen-off broadcast makes the service lay the locker over the screen, and an upward swipe
 * removes it again. The second test installs a fake launchable app and goes through the settings:
 * it turns the locker off, picks that app as a shortcut and enters a city id. It then opens the
 * guide's system screens and accepts the offer, on the next start, to turn the locker back on.
 * Locker state is read through SlPrefs throughout.
 */
package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The screen locker: applying a theme from its detail page turns the locker on, which covers
 * the screen with the theme when the screen goes off; its settings turn it off, pick its shortcut
 * apps and its weather city, and its guide opens the system's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SlDetailBottomBarTest {

    /**
     * The application used for SlPrefs, broadcasts and the shadow package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void applyingAThemeTurnsOnTheLockerWhichCoversTheScreenWhenItGoesOff() {
        DetailActivity<?> detail = openFirstTheme();
        detail.findViewById(R.id.sl_apply_btn).performClick();
        // The preference is set asynchronously; applying also starts the init guide activity and
        // SlService, both of which are checked next.
        AppRun.waitFor(() -> SlPrefs.isLockerEnabled(app), 20);
        assertEquals(SlinitSettingActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals(SlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric records started services without running them, so the service is built and
        // given a start command with flags 0 and start id 1.
        SlService service = Robolectric.buildService(SlService.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(100);
        // lockerView finds the view the screen-off handling added to the window manager, or null
        // when there is none.
        View locker = lockerView(service);
        assertNotNull(locker);
        assertNotNull(locker.findViewById(R.id.sl_locker_bg));
        TextView weather = locker.findViewById(R.id.sl_weather_text);
        // Polls until the weather text starts with the expected city name followed by a space.
        AppRun.waitFor(() -> weather.getText().toString().startsWith("北京 "), 10);
        long now = SystemClock.uptimeMillis();
        // A drag from y 400 up to y 50 at x 100, over 50 ms (350 px upward), dismisses the locker,
        // so no locker view is left afterwards.
        locker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        locker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        assertNull(lockerView(service));
    }

    @Test
    public void theSettingsTurnTheLockerOffAndPickItsShortcutAppsAndCity() {
        // The app is installed before the settings open, so the shortcut picker can list it.
        installLaunchableApp("com.example.notes", "com.example.notes.Main", "便签");
        DetailActivity<?> detail = openFirstTheme();
        detail.findViewById(R.id.sl_apply_btn).performClick();
        AppRun.waitFor(() -> SlPrefs.isLockerEnabled(app), 20);
        detail.findViewById(R.id.sl_setting_btn).performClick();
        Intent intent;
        // Started intents are read in order until the settings one is reached, skipping those
        // started by the apply.
        while (!SlSettingActivity.class.getName().equals((intent = AppRun.nextStarted()).getComponent().getClassName())) {
            // the guide the first theme opened
        }
        SlSettingActivity settings = Robolectric.buildActivity(SlSettingActivity.class, intent).setup().get();

        // The switch turns the locker off and also stops SlService.
        settings.findViewById(R.id.sl_switch_layout).performClick();
        assertFalse(SlPrefs.isLockerEnabled(app));
        assertEquals(SlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        LinearLayout shortcuts = settings.findViewById(R.id.sl_shortcut_apps);
        // The first child of the shortcuts row opens the app picker; the children after it are the
        // picked apps.
        shortcuts.getChildAt(0).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        int notes = 0;
        // Finds the index of the picker item whose string form is the app's label.
        while (!"便签".equals(String.valueOf(pick.getListView().getAdapter().getItem(notes)))) {
            notes++;
        }
        // A click toggles the check, so an already checked item is not clicked again.
        if (!pick.getListView().isItemChecked(notes)) {
            shadowOf(pick.getListView()).performItemClick(notes);
        }
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        boolean shown = false;
        // Starts at 1 to skip the picker entry and looks for a shortcut whose content description
        // is the app's label.
        for (int i = 1; i < shortcuts.getChildCount(); i++) {
            shown |= "便签".contentEquals(shortcuts.getChildAt(i).getContentDescription());
        }
        assertTrue(shown);
        // The stored shortcut list holds the activity class name, not the package.
        assertTrue(SlPrefs.getShortcutAppList(app).contains("com.example.notes.Main"));

        settings.findViewById(R.id.sl_weather_layout).performClick();
        AlertDialog city = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = AppRun.shown(city.getWindow().getDecorView(), EditText.class);
        input.setText("101020100");
        city.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        // The entered id is stored unchanged as the weather area id.
        assertEquals("101020100", SlPrefs.getWeatherAreaId(app));

        settings.findViewById(R.id.sl_init_layout).performClick();
        SlinitSettingActivity guide = Robolectric.buildActivity(SlinitSettingActivity.class, AppRun.nextStarted()).setup().get();
        // The guide's two entries open the system security settings and the overlay permission
        // screen.
        guide.findViewById(R.id.sl_init_system_lock).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, AppRun.nextStarted().getAction());
        guide.findViewById(R.id.sl_init_overlay).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, AppRun.nextStarted().getAction());

        // the next start of the app offers, once, to turn the locker back on for the applied theme
        AppRun.startAndAgree();
        // Only a showing dialog with the apply guide message is confirmed; every other dialog from
        // the start is left as it is.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.dialog_message);
            if (dialog.isShowing() && message != null
                    && app.getString(R.string.sl_apply_guide_msg).contentEquals(message.getText())) {
                dialog.findViewById(R.id.dialog_positive).performClick();
            }
        }
        AppRun.settle(50);
        assertTrue(SlPrefs.isLockerEnabled(app));
    }

    /** Starts the app, opens the home's locker entry and the first theme of its newest list. */
    private DetailActivity<?> openFirstTheme() {
        // Opens the locker list from the home entry, switches to the tab named in the call, and
        // builds the activity from each recorded intent.
        AppRun.startAndAgree().findViewById(R.id.nav_res_sl).performClick();
        ContentActivity list = Robolectric.buildActivity(ContentActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.tapTab(list, "最新");
        ContentPage<?>[] page = new ContentPage<?>[1];
        // Polls until the current page has more than one child, then clicks the first child of its
        // first child as the first theme.
        AppRun.waitFor(() -> (page[0] = (ContentPage<?>) AppRun.currentPage(list)).getChildCount() > 1, 20);
        ((ViewGroup) page[0].getChildAt(0)).getChildAt(0).performClick();
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);
        return detail;
    }

    private void installLaunchableApp(String pkg, String activity, String label) {
        // Registers the package, answers the MAIN/LAUNCHER query with the given label, and adds
        // the activity so the component resolves.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = activity;
        resolve.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activity));
    }

    /** The locker the service laid over the screen, or null. */
    private static View lockerView(SlService service) {
        // The shadow window manager lists every view added to it; the locker is the one that
        // contains sl_shortcuts.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (View view : views) {
            if (view.findViewById(R.id.sl_shortcuts) != null) {
                return view;
            }
        }
        return null;
    }
}
