/*
 * Tests the main screen: first start, saved settings, expert mode, network debugging, language,
 * theme, menu actions, the rating prompt and the storage prompt. setUp grants storage write access
 * so no permission prompt appears, marks root as granted and empties RootShell's record of sent
 * commands. It also makes AsyncTask work run at once on the caller, so a click's root commands are
 * recorded before the next line. Preferences live in "APP_PREFS". Dialogs are fetched with
 * latestDialog and answered with press, and both helpers idle the main looper.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lib.su.shell.RootShell;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Screens screens = new Screens();

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RootShell.setRootGranted(true);
        RootShell.clearSentCommands();
        MainActivity.adbRunning = false;
        // Runs each task inline, so commands sent from background work show up in sentCommands
        // right after the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void dayMode() {
        // The default night mode is process-wide, so a test that switches to night would otherwise
        // change every later screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("APP_PREFS", 0);
    }

    MainActivity start() {
        return screens.start(MainActivity.class).get();
    }

    MainActivity startInExpertMode() {
        // The preference is committed before the screen starts, so the activity sees ROOT_MODE
        // when it is created.
        prefs().edit().putBoolean("ROOT_MODE", true).commit();
        return start();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a dialog shown from posted work exists. getLatestDialog returns null when
     * none was shown.
     */
    static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Dialogs here may be either the platform or the AppCompat AlertDialog, and the two have no
     * shared getButton, so each is cast separately.
     */
    static void press(Dialog dialog, int button) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String daysAgo(int days) {
        // The long literal keeps days times 86,400,000 ms from overflowing int. For example, 3
        // days is 259,200,000 ms back from now.
        return new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss").format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    @Test
    public void firstStartStoresBuildAndFirstUsageAndWritesDefaultSettings() {
        MainActivity activity = start();
        assertEquals(Build.VERSION.INCREMENTAL, prefs().getString("ROM_BUILD_VERSION", "-"));
        assertNotEquals("-", prefs().getString("FIRST_USAGE", "-"));
        // On a first start the settings file does not exist yet, so loadSettings gives the default
        // "OFF" written at start.
        assertEquals("OFF", MainActivity.loadSettings(app).get("INITD"));
        assertEquals(app.getString(R.string.expertmode_required), text(activity, R.id.summary_reboot));
        assertFalse(activity.findViewById(R.id.card_reboot).isEnabled());
        // No dialog appears: storage is granted and the rating wait has not passed.
        assertNull(latestDialog());
    }

    @Test
    public void savedSettingsAndNightModeAreKeptAtStart() throws Exception {
        // Mode 0 writes to the app's private files, which is where settings are expected.
        try (FileOutputStream out = app.openFileOutput("roottoolcase.properties", 0)) {
            out.write("INITD=ON\n".getBytes());
        }
        prefs().edit().putBoolean("DARK_MODE", true).commit();
        // The application's start code already ran before the test wrote the file and the
        // preference, so it runs again to pick them up.
        app.onCreate();
        start();
        assertEquals("ON", MainActivity.settings.get("INITD"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void confirmedExpertModeWithRootEnablesTheRootCards() {
        MainActivity activity = start();
        activity.findViewById(R.id.switch_expert).performClick();
        // Confirming while root is granted stores ROOT_MODE and enables the cards that need root.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("ROOT_MODE", false));
        assertTrue(activity.findViewById(R.id.card_reboot).isEnabled());
        assertTrue(activity.findViewById(R.id.switch_adb).isEnabled());
        assertEquals(app.getString(R.string.summary_reboot), text(activity, R.id.summary_reboot));
    }

    @Test
    public void expertModeDeclinedOrWithoutRootTurnsTheSwitchBackOff() {
        MainActivity activity = start();
        Switch expert = activity.findViewById(R.id.switch_expert);
        expert.performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(expert.isChecked());

        RootShell.setRootGranted(false);
        expert.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(expert.isChecked());
        // The default here is true, so this passes only if false was actually written, not if the
        // key is missing.
        assertFalse(prefs().getBoolean("ROOT_MODE", true));
        assertFalse(activity.findViewById(R.id.card_lang).isEnabled());
    }

    @Test
    public void adbSwitchSendsRootCommandsAndShowsTheConnectAddress() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        MainActivity activity = startInExpertMode();

        activity.findViewById(R.id.switch_adb).performClick();
        assertEquals(List.of("setprop service.adb.tcp.port 5555", "stop adbd", "start adbd"), RootShell.sentCommands());
        assertEquals(app.getString(R.string.adb_connect, "127.0.0.1"), text(activity, R.id.detail_adb));

        activity.findViewById(R.id.switch_adb).performClick();
        // Commands are not cleared between the two clicks, so the disable command is the fourth
        // entry after the three from enabling.
        assertEquals("setprop service.adb.tcp.port -1", RootShell.sentCommands().get(3));
        assertEquals(app.getString(R.string.adb_summary), text(activity, R.id.detail_adb));
    }

    @Test
    public void adbSwitchWithoutRootOnlyShowsAToast() {
        MainActivity activity = startInExpertMode();
        // Root is refused only after start, so the switch is already enabled by expert mode when
        // it is clicked.
        RootShell.setRootGranted(false);
        activity.findViewById(R.id.switch_adb).performClick();
        assertEquals(app.getString(R.string.alert_root), ShadowToast.getTextOfLatestToast());
        assertTrue(RootShell.sentCommands().isEmpty());
    }

    @Test
    public void chosenLanguageIsSentAsRootCommandsAndShownOnTheCard() {
        MainActivity activity = startInExpertMode();
        String[] locales = app.getResources().getStringArray(R.array.locales);
        for (String code : new String[]{"de", "pt_BR"}) {
            int index = 0;
            // Finds the entry whose text begins with the code and a space. "pt_BR" is then
            // expected to be sent as "pt-BR".
            while (!locales[index].startsWith(code + " ")) {
                index++;
            }
            // Cleared on each pass, so each check sees only that language's two commands.
            RootShell.clearSentCommands();
            activity.findViewById(R.id.card_lang).performClick();
            AlertDialog dialog = (AlertDialog) latestDialog();
            shadowOf(dialog).clickOnItem(index);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(List.of("pm grant com.ralsaro.toolcase android.permission.CHANGE_CONFIGURATION",
                    "setprop persist.locale " + code.replace('_', '-')), RootShell.sentCommands());
            assertEquals(locales[index], text(activity, R.id.current_lang));
        }
    }

    @Test
    public void nightThemeFromTheMenuIsStoredAppliedAndOffersTheDayTheme() {
        ActivityController<MainActivity> controller = screens.start(MainActivity.class);
        shadowOf(controller.get()).clickMenuItem(R.id.action_dark);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("DARK_MODE", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        Menu menu = new RoboMenu(app);
        // A fresh menu is filled to read item visibility after the switch to night. The day item
        // should show and the night item hide.
        controller.get().onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_light).isVisible());
        assertFalse(menu.findItem(R.id.action_dark).isVisible());
    }

    @Test
    public void menuOpensAboutSharesAndLeadsToTranslationAndFacebook() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_share);
        // The share goes through a chooser, so the real send intent sits in EXTRA_INTENT. Its text
        // is the share message, the store URL and the package name joined together.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.message_share, app.getString(R.string.app_name))
                + app.getString(R.string.url_playstore) + "com.ralsaro.toolcase", share.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(R.id.action_translate);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.url_github), shadow.getNextStartedActivity().getDataString());

        // Without the social app installed, the web URL opens. After its package is installed, the
        // app URL opens.
        shadow.clickMenuItem(R.id.action_facebook);
        assertEquals(app.getString(R.string.url_facebook), shadow.getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        shadow.clickMenuItem(R.id.action_facebook);
        assertEquals(app.getString(R.string.url_facebook_app), shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void lovingTheAppFromTheMenuLeadsToTheStore() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // Choosing love leads to a second dialog, whose confirm button opens the store page and
        // sets RATING so the prompt does not return.
        latestDialog().findViewById(R.id.card_love).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.ralsaro.toolcase", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("RATING", false));
    }

    @Test
    public void ratingPromptComesThreeDaysAfterFirstUseAndLaterRestartsTheWait() {
        // Two days after first use the prompt is not due. At three days it is.
        prefs().edit().putString("FIRST_USAGE", daysAgo(2)).commit();
        start();
        assertNull(latestDialog());

        prefs().edit().putString("FIRST_USAGE", daysAgo(3)).commit();
        start();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Only the date part, the first 10 characters, is compared, so the wait restarts from
        // today no matter the time.
        assertTrue(prefs().getString("FIRST_USAGE", "-").startsWith(daysAgo(0).substring(0, 10)));
        assertFalse(prefs().getBoolean("RATING", false));

        prefs().edit().putString("FIRST_USAGE", daysAgo(5)).commit();
        start();
        // The negative answer sets RATING, unlike the positive one above.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("RATING", false));
    }

    @Test
    public void feedbackFromLikeOrDislikeBecomesAMail() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        latestDialog().findViewById(R.id.card_dislike).performClick();
        // Dislike opens a feedback form.
        Dialog feedback = latestDialog();
        ((CheckBox) feedback.findViewById(R.id.cbBroken)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.txtComment)).setText("crashes\non start");
        press(feedback, DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@toolcase.example", mail.getDataString());
        // Each checkbox becomes "[x]" or "[ ]", and lines are joined with "<br>", including the
        // newline inside the comment.
        assertEquals("[x] A feature is not working<br>[ ] A feature is missing<br>"
                + "[ ] App design needs improvement<br><br>crashes<br>on start<br><br>", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storagePromptAsksForThePermissionsOrClosesTheApp() {
        // Denying write access makes the start-up prompt appear. Confirming requests read and then
        // write, and declining finishes the screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity granting = start();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        List<String> asked = List.of(shadowOf(granting).getLastRequestedPermission().requestedPermissions);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked);

        MainActivity ignoring = start();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ignoring.isFinishing());
    }
}
