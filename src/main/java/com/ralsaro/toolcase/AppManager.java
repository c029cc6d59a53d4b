/*
 * onCreate reads the saved package lists and the action counter, then builds one AppInfo per
 * installed app with its sizes and sorts the result by name. That full list, apps, is the single
 * source. The filter box, the sort dialog and the popup's dismiss all work on it or on the
 * filtered copy it yields, and they hand that copy to the adapter. Static fields outlive each
 * instance and pass state to AppActivity: the chosen app, the adapter, the preferences, the frozen
 * and removed lists and the multi-select flag.
 */
package com.ralsaro.toolcase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.su.shell.RootShell;

/**
 * App manager: lists the installed apps through AppAdapter, with a name filter, sorting and a
 * multi-select mode. A row's popup opens AppActivity, which acts on the app and updates the row.
 */
public class AppManager extends AppCompatActivity {

    /**
     * Actions that AppActivity runs on the selected app
     */
    enum OptionType { OPTION_UNINSTALL, OPTION_FREEZE, OPTION_CACHE, OPTION_DATA }

    /**
     * Package names of the frozen apps and of the removed system apps, saved by AppActivity to the
     * files frozen_apps and removed_sysapps, one per line
     */
    static List<String> frozenPackages = new ArrayList<>();
    static List<String> removedSysApps = new ArrayList<>();

    /**
     * Opened in onCreate under "APP_PREFS"; appActionCount starts from its "APP_ACTION" value, 0
     * when the key is absent.
     */
    static SharedPreferences prefs;
    static int appActionCount;
    static String removedSysAppName;
    static String removedSysAppPackage;
    /**
     * Row last tapped; the list is scrolled back to it when the screen shows again
     */
    static int lastPosition;
    /**
     * Static, so the mode survives the activity being recreated; tests reset it before each run.
     */
    static boolean multiSelectMode = false;
    /**
     * Set to the newest instance in onCreate.
     */
    static Activity activity;

    /**
     * The full, sorted list; the adapter only ever receives the subset that passes filterText.
     */
    List<AppInfo> apps = new ArrayList<>();
    AppAdapter adapter;
    RecyclerView recyclerView;
    TextView countText;
    /**
     * An empty filter matches every app, because contains("") is true for any name.
     */
    String filterText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmanager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("APP_PREFS", 0);
        appActionCount = prefs.getInt("APP_ACTION", 0);
        frozenPackages = readPackageList("frozen_apps");
        removedSysApps = readPackageList("removed_sysapps");

        apps = loadApps();
        // Name ascending is the order until the user picks another in the sort dialog.
        Collections.sort(apps, AppInfo.comparatorFor(AppInfo.SortOrder.NAME_ASCENDING));
        adapter = new AppAdapter(apps);
        recyclerView = findViewById(R.id.app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        countText = findViewById(R.id.count_selected);
        // Called once here so the counter starts hidden unless multi-select mode is still on from
        // an earlier instance.
        updateCountText();

        EditText filter = findViewById(R.id.filter_apps);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterText = s.toString();
                // Each edit refilters the full list, so deleting characters brings back apps that
                // an earlier, longer filter had hidden.
                adapter.setAppsWithFilter(filteredApps(), filterText);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the scroll when the list has become shorter than the saved row, for example after
        // a filter or an uninstall.
        if (lastPosition < adapter.getItemCount()) {
            recyclerView.scrollToPosition(lastPosition);
        }
    }

    /**
     * Reads a file of package names, one per line; a missing file gives an empty list
     */
    List<String> readPackageList(String fileName) {
        List<String> packages = new ArrayList<>();
        File file = new File(getFilesDir(), fileName);
        if (file.exists()) {
            // try-with-resources closes the reader; on a read error the lines already read are
            // still returned.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines, such as a trailing newline, are not added as package names.
                    if (!line.isEmpty()) {
                        packages.add(line);
                    }
                }
            } catch (IOException e) {
            }
        }
        return packages;
    }

    /**
     * The installed apps, with the APK size and, in root mode, the data size that du measures
     */
    List<AppInfo> loadApps() {
        PackageManager pm = getPackageManager();
        List<AppInfo> installed = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            AppInfo app = new AppInfo(info.loadLabel(pm).toString(), info.packageName, info.icon, info);
            try {
                // If the package vanished since the listing, installTime keeps its default.
                app.installTime = pm.getPackageInfo(info.packageName, 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The stats are filled locally rather than queried. codeSize is the APK file's length
            // in bytes, and File.length gives 0 for a file that does not exist.
            app.stats = new PackageStats(info.packageName);
            if (info.sourceDir != null) {
                app.stats.codeSize = new File(info.sourceDir).length();
            }
            if (MainActivity.rootMode) {
                // One root shell command per app, so in root mode loading time grows with the
                // number of installed apps.
                List<String> du = RootShell.run("du -sk " + info.dataDir).exec();
                if (!du.isEmpty()) {
                    // du -sk prints kilobytes, a tab and then the path. The first field is
                    // multiplied by 1024 to get bytes, so "2048\t/data/..." gives 2,097,152.
                    app.stats.dataSize = Long.parseLong(du.get(0).split("\t")[0]) * 1024;
                }
            }
            installed.add(app);
        }
        return installed;
    }

    /**
     * The apps whose name contains the filter text, ignoring case
     */
    List<AppInfo> filteredApps() {
        List<AppInfo> filtered = new ArrayList<>();
        for (AppInfo app : apps) {
            // Both sides are lowercased, so "mail" matches "Mail"; the result keeps the current
            // order of apps.
            if (app.getName().toLowerCase().contains(filterText.toLowerCase())) {
                filtered.add(app);
            }
        }
        return filtered;
    }

    /**
     * Shows how many apps are selected, while in multi-select mode
     */
    void updateCountText() {
        // Counts over the full list, so selected apps hidden by the filter still count.
        int count = 0;
        for (AppInfo app : apps) {
            if (app.isSelected()) {
                count++;
            }
        }
        countText.setText(String.format(getString(R.string.text_selected), count));
        countText.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Popup at the tapped row that opens AppActivity for the app that the adapter selected
     */
    void showPopupContext(View v) {
        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals. The dismiss listener also runs after an item click, and this flag stops it from
        // clearing the selection of an app whose details were opened.
        final boolean[] opened = {false};
        // Captured once, so both listeners act on the row that was tapped when the popup opened.
        final int position = adapter.getClickedPosition();
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(R.string.popup_details);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                opened[0] = true;
                // Indexes adapter.apps, the filtered list on screen, not this.apps; the two differ
                // whenever a filter is set.
                AppActivity.selectedApp = adapter.apps.get(position);
                // AppActivity keeps the adapter so it can update or remove this row after acting
                // on the app.
                AppActivity.appListAdapter = adapter;
                startActivity(new Intent(getApplicationContext(), AppActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // The bounds check covers the list having shrunk while the popup was open.
                if (!opened[0] && position < adapter.apps.size()) {
                    adapter.apps.get(position).setSelected(false);
                    adapter.notifyItemChanged(position);
                }
            }
        });
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_appmanager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            return true;
        } else if (id == R.id.action_sort) {
            new AlertDialog.Builder(this)
                    .setItems(R.array.sort_orders, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped index in R.array.sort_orders and is used
                            // directly as an index into SortOrder.values(), so the array's entries
                            // must stay in the enum's declaration order.
                            Collections.sort(apps, AppInfo.comparatorFor(AppInfo.SortOrder.values()[which]));
                            // filteredApps walks apps in its new order, so the adapter gets the
                            // re-sorted rows with the filter still applied.
                            adapter.refreshApps(filteredApps());
                        }
                    })
                    .show();
            return true;
        } else if (id == R.id.action_multiselect) {
            multiSelectMode = !multiSelectMode;
            // Leaving the mode clears every selection, including those hidden by the filter, and
            // redraws all rows.
            if (!multiSelectMode) {
                for (AppInfo app : apps) {
                    app.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
            updateCountText();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
