/*
 * Drives AppActivity through the app manager. A test opens the app list, taps a package's row,
 * starts the detail screen and then checks both the detail views and that row. Root commands go to
 * RootShell, and the tests read its log of sent commands. Async tasks run inline by default, and
 * one test holds them back to show that the data size is filled in later.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lib.su.shell.RootShell;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Rule
    public Screens screens = new Screens();

    Application app;
    AppManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive each activity and test, so root mode, multi-select and the shell
        // state are set afresh every time.
        MainActivity.rootMode = true;
        AppManager.multiSelectMode = false;
        RootShell.setRootGranted(true);
        RootShell.clearSentCommands();
        // Runs every AsyncTask body at once on the calling thread, so results are in place without
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the app manager, taps the row of the package and opens its details. */
    AppActivity open(String packageName) {
        manager = screens.start(AppManager.class).get();
        RecyclerView list = manager.findViewById(R.id.app_list);
        int position = 0;
        // Linear search for the package's row; a package that is not listed runs past the end and
        // throws.
        while (!manager.adapter.apps.get(position).getPackageName().equals(packageName)) {
            position++;
        }
        // The view holder only exists once the row is laid out, hence the scroll and the looper
        // idle before the click.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppActivity activity = screens.start(AppActivity.class).get();
        // Loading the list sent one du command per app in root mode, so the log is cleared and
        // later asserts see only the actions under test.
        RootShell.clearSentCommands();
        return activity;
    }

    String text(AppActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app manager's row of the app that AppActivity shows. */
    View listRow() {
        RecyclerView list = manager.findViewById(R.id.app_list);
        // Uses the adapter's clicked position, which the row click in open recorded.
        return list.findViewHolderForAdapterPosition(manager.adapter.getClickedPosition()).itemView;
    }

    void click(AppActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the posted work and dialogs that the click triggers before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        // Installs a fake package, labelled with its own name, at version "2.0" with the given
        // flags and an APK path under /system/app.
        info.applicationInfo.sourceDir = "/system/app/Foo/Foo.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void showsVersionPathAndTheDataSizeThatDuMeasuresOffTheUiThread() throws Exception {
        ApplicationInfo own = app.getApplicationInfo();
        // Writes 3 MiB of seeded random bytes into this app's data directory so du reports roughly
        // 3 MB.
        File big = new File(own.dataDir, "big.bin");
        try (FileOutputStream out = new FileOutputStream(big)) {
            byte[] content = new byte[3 * 1024 * 1024];
            new Random(1).nextBytes(content);
            out.write(content);
        }
        List<Runnable> background = new ArrayList<>();
        // Collects task bodies instead of running them, so the data field can be seen empty before
        // the background work runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AppActivity activity = open(app.getPackageName());
        assertEquals("", text(activity, R.id.detail_meminfo_data));
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", text(activity, R.id.detail_appinfo_version));
        assertEquals(own.sourceDir, text(activity, R.id.detail_appinfo_path));
        // The size is shown as 3.x MB and padded with leading dots, so that title and value
        // together are 30 characters.
        assertTrue(text(activity, R.id.detail_meminfo_data).matches("\\.+3\\.\\d MB"));
        assertEquals(30, text(activity, R.id.title_meminfo_data).length() + text(activity, R.id.detail_meminfo_data).length());
    }

    @Test
    public void screenRecreatedWithoutItsAppOpensWithAnErrorAndNoUninstall() {
        // A null selected app stands for the screen being recreated after its static state was
        // lost.
        AppActivity.selectedApp = null;
        AppActivity activity = screens.start(AppActivity.class).get();
        assertEquals(app.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.button_uninstall).getVisibility());
    }

    @Test
    public void freezeAndUnfreezeSendPmCommandsKeepFrozenListAndUpdateTheRow() throws Exception {
        String pkg = app.getPackageName();
        File frozen = new File(app.getFilesDir(), "frozen_apps");
        // An earlier entry checks that freezing appends to the file and that unfreezing removes
        // only this package.
        Files.write(frozen.toPath(), List.of("com.example.earlier"));
        app.getSharedPreferences("APP_PREFS", 0).edit().putInt("APP_ACTION", 5).commit();
        AppActivity activity = open(pkg);

        click(activity, R.id.button_freeze);
        assertEquals(List.of("pm disable " + pkg), RootShell.sentCommands());
        assertEquals(List.of("com.example.earlier", pkg), Files.readAllLines(frozen.toPath()));
        assertEquals(app.getString(R.string.action_unfreeze), text(activity, R.id.button_freeze));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appinfo_disabled).getVisibility());
        assertEquals(View.VISIBLE, listRow().findViewById(R.id.app_disabled).getVisibility());

        click(activity, R.id.button_freeze);
        assertEquals("pm enable " + pkg, RootShell.sentCommands().get(1));
        assertEquals(List.of("com.example.earlier"), Files.readAllLines(frozen.toPath()));
        assertEquals(View.GONE, listRow().findViewById(R.id.app_disabled).getVisibility());
        // The counter started at 5 and two actions ran, so each action adds one: 5 + 2 = 7.
        assertEquals(7, AppManager.prefs.getInt("APP_ACTION", 0));
    }

    @Test
    public void clearCacheAndConfirmedClearDataSendTheirCommandsAndUpdateTheRowDataSize() {
        String pkg = app.getPackageName();
        AppActivity activity = open(pkg);
        click(activity, R.id.button_cache);
        assertTrue(RootShell.sentCommands().contains("rm -r " + app.getApplicationInfo().dataDir + "/cache/"));

        click(activity, R.id.button_data);
        // Clearing data asks for confirmation first; clearing the cache does not.
        confirm();
        assertTrue(RootShell.sentCommands().contains("pm clear " + pkg));
        String rowData = ((TextView) listRow().findViewById(R.id.data_size)).getText().toString();
        assertTrue(rowData, rowData.matches("Data: \\d+\\.\\d MB"));
    }

    @Test
    public void confirmedUninstallOfUserAppRemovesItAndItsRow() {
        String pkg = app.getPackageName();
        AppActivity activity = open(pkg);
        int rows = manager.adapter.getItemCount();
        String folder = new File(app.getApplicationInfo().sourceDir).getParent();

        click(activity, R.id.button_uninstall);
        confirm();
        // The exact order is checked: /system is remounted read-write, the package is uninstalled,
        // the APK's folder is deleted, and /system is remounted read-only.
        assertEquals(List.of("mount -o rw,remount /system", "pm uninstall " + pkg,
                "rm -r " + folder, "mount -o ro,remount /system"), RootShell.sentCommands());
        assertEquals(rows - 1, manager.adapter.getItemCount());
        assertEquals(app.getString(R.string.toast_uninstall_success, app.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemAppsGetNoUninstallButUpdatedOnesGoToTheSystemUninstaller() {
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        AppActivity system = open("com.example.system");
        assertEquals(View.GONE, system.findViewById(R.id.button_uninstall).getVisibility());

        install("com.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        AppActivity updated = open("com.example.updated");
        assertEquals(View.VISIBLE, updated.findViewById(R.id.appinfo_updated).getVisibility());
        click(updated, R.id.button_uninstall);
        Intent delete = shadowOf(updated).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.updated", delete.getDataString());
        // An updated system app goes to the system uninstaller for a result, and no root command
        // is sent.
        assertTrue(RootShell.sentCommands().isEmpty());

        // the system uninstaller removed the updates
        install("com.example.updated", ApplicationInfo.FLAG_SYSTEM);
        // Delivers RESULT_OK after reinstalling without the updated flag, so the updated badge is
        // hidden on both the detail screen and the row.
        shadowOf(updated).receiveResult(delete, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, updated.findViewById(R.id.appinfo_updated).getVisibility());
        assertEquals(View.GONE, listRow().findViewById(R.id.app_updated).getVisibility());
    }
}
