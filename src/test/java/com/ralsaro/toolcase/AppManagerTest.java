/*
 * Robolectric tests for the installed-apps screen: listing, sizes, filtering, sorting,
 * multi-select and the per-row popup. setUp resets static flags that would otherwise carry over
 * between tests in the same process, then installs two fake packages before any screen starts.
 * Next to the app under test, these give three rows: Calculator, the app's own name and Zebra
 * notes. Tests open the screen through the Screens rule, which closes it afterwards. They read the
 * shown entries from the adapter with names and fetch bound row views with row.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Rule
    public Screens screens = new Screens();

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both flags are static, so one test's expert mode or multi-select state would otherwise
        // leak into the next.
        MainActivity.rootMode = false;
        AppManager.multiSelectMode = false;
        AppManager.lastPosition = 0;
        install("com.example.calculator", "Calculator");
        install("com.example.zebra", "Zebra notes");
    }

    /**
     * The label is set as nonLocalizedLabel, so no resources are needed for it. firstInstallTime
     * is fixed, so the date text does not depend on the clock.
     */
    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = 1000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    AppManager start() {
        return screens.start(AppManager.class).get();
    }

    /**
     * Reads adapter.apps, which holds only the entries left after filtering and in the current
     * sort order, so a filter or sort is visible here.
     */
    List<String> names(AppManager manager) {
        List<String> names = new ArrayList<>();
        for (AppInfo info : manager.adapter.apps) {
            names.add(info.getName());
        }
        return names;
    }

    /**
     * The first idle applies pending adapter updates. The scroll brings the position on screen,
     * and the second idle lays it out. Without the idles, findViewHolderForAdapterPosition can
     * return null and the itemView call throws.
     */
    View row(AppManager manager, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = manager.findViewById(R.id.app_list);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsInstalledAppsByNameWithSizeAndDate() {
        AppManager manager = start();
        // The app under test is itself installed, so it appears between the two fake packages in
        // ascending name order.
        assertEquals(List.of("Calculator", app.getString(R.string.app_name), "Zebra notes"), names(manager));
        View row = row(manager, 0);
        assertEquals("Calculator", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("com.example.calculator", ((TextView) row.findViewById(R.id.package_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.app_size)).getText().toString().startsWith(app.getString(R.string.apps_label_app)));
        assertTrue(((TextView) row.findViewById(R.id.app_date)).getText().toString().startsWith(app.getString(R.string.apps_label_date)));
        // With rootMode false the data size is not measured, so its field stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.data_size).getVisibility());
    }

    @Test
    public void inRootModeRowsShowTheDataSizeThatDuMeasures() throws Exception {
        // 2 MiB (2,097,152 bytes) goes into the data folder of the app under test. That app is row
        // 1, so its measured data should read just over 2.00 MB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getApplicationInfo().dataDir, "big.bin"))) {
            byte[] content = new byte[2 * 1024 * 1024];
            new Random(1).nextBytes(content);
            out.write(content);
        }
        MainActivity.rootMode = true;
        TextView data = row(start(), 1).findViewById(R.id.data_size);
        assertEquals(View.VISIBLE, data.getVisibility());
        // The pattern allows 2.00 to 2.09 MB, leaving room for other files already in the data
        // folder. The actual text is the failure message.
        assertTrue(data.getText().toString(), data.getText().toString().matches("Data: 2\\.0\\d MB"));
    }

    @Test
    public void filterKeepsMatchingNamesIgnoringCaseAndHighlightsTheMatch() {
        AppManager manager = start();
        ((EditText) manager.findViewById(R.id.filter_apps)).setText("NOTE");
        // "NOTE" matches "notes" regardless of case. Neither other name contains it.
        assertEquals(List.of("Zebra notes"), names(manager));
        CharSequence shown = ((TextView) row(manager, 0).findViewById(R.id.app_name)).getText();
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        // In "Zebra notes" the match "note" starts at index 6, after "Zebra" and the space, and
        // the span ends at 10, exclusive.
        assertEquals(6, ((Spanned) shown).getSpanStart(spans[0]));
        assertEquals(10, ((Spanned) shown).getSpanEnd(spans[0]));
    }

    @Test
    public void rowRefilledWithAnUninstalledAppShowsThatApp() {
        AppManager manager = start();
        row(manager, 0); // bound to Calculator first
        // Once the package is removed, the row can only show the right text if it binds from the
        // list entry, not from a new lookup.
        shadowOf(app.getPackageManager()).removePackage("com.example.zebra");
        ((EditText) manager.findViewById(R.id.filter_apps)).setText("zebra");
        View row = row(manager, 0);
        assertEquals("Zebra notes", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("com.example.zebra", ((TextView) row.findViewById(R.id.package_name)).getText().toString());
    }

    @Test
    public void sortMenuReordersTheList() {
        AppManager manager = start();
        shadowOf(manager).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click passes the enum ordinal as the item position, so the dialog items must follow
        // AppInfo.SortOrder's order.
        dialog.getListView().performItemClick(null, AppInfo.SortOrder.NAME_DESCENDING.ordinal(), 0);
        assertEquals(List.of("Zebra notes", app.getString(R.string.app_name), "Calculator"), names(manager));
    }

    @Test
    public void multiSelectModeCountsSelectedRowsAndClearsThemWhenLeft() {
        AppManager manager = start();
        TextView count = manager.findViewById(R.id.count_selected);
        shadowOf(manager).clickMenuItem(R.id.action_multiselect);
        // Rows 0 and 2 are Calculator and Zebra notes. Clicking a selected row again deselects it,
        // which brings the count from 2 down to 1.
        row(manager, 0).performClick();
        row(manager, 2).performClick();
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2 selected", count.getText().toString());
        row(manager, 2).performClick();
        assertEquals("1 selected", count.getText().toString());

        // Clicking the same menu item again leaves multi-select, which hides the counter and
        // clears every selection.
        shadowOf(manager).clickMenuItem(R.id.action_multiselect);
        assertEquals(View.GONE, count.getVisibility());
        assertFalse(manager.apps.get(0).isSelected());
    }

    @Test
    public void tapOpensPopupWhoseDetailsItemStartsAppActivity() {
        AppManager manager = start();
        // Outside multi-select, a tap opens the popup instead of selecting. Row 1 is the app under
        // test, whose package the details screen should receive.
        row(manager, 1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly because the shadow popup is never drawn. Item 0 is the
        // details entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName(), AppActivity.selectedApp.getPackageName());
        assertTrue(AppActivity.selectedApp.isSelected());
    }

    @Test
    public void longPressOpensThePopupAndClosingItUnselectsTheRow() {
        AppManager manager = start();
        row(manager, 2).performLongClick();
        // Runs anything the long press posted before the popup is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(manager.apps.get(2).isSelected());
        popup.dismiss();
        // Dismissing the popup alone is enough to clear the row's selection.
        assertFalse(manager.apps.get(2).isSelected());
    }
}
