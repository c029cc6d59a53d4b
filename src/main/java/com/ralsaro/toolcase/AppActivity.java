/*
 * Shows one chosen app's details and runs root actions on it. The details are its label, icon,
 * package, version, path, updated and disabled state, and disk use split into apk, data, cache,
 * shared storage, oat and lib. The actions are uninstall, freeze or unfreeze, clear data and clear
 * cache. The app and its list row come in through the static fields selectedApp, selectedIndex and
 * appListAdapter, which onCreate reads at once. SizeTask calls measureSizes off the UI thread and
 * hands the result to showSizes. ActionTask runs one action in the background, shows a progress
 * dialog through publishProgress, then refreshes this screen and the matching row of the list
 * adapter.
 */
package com.ralsaro.toolcase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.su.shell.RootShell;

/**
 * Displays the app-details in AppInfo screen
 *
 */
public class AppActivity extends AppCompatActivity {

    /**
     * the app selected for the details
     */
    public static AppInfo selectedApp;
    /**
     * index of the selected app
     */
    public static int selectedIndex;
    /**
     * Adapter object for the list of apps
     */
    public static AppAdapter appListAdapter;
    /**
     * Unity ads listener
     */
    static UnityAdsHelper adManager;
    /**
     * Built near the end of onCreate. Back and Up pass it to adManager.showAd, so that AppManager
     * is reopened once the video ad ends.
     */
    static UnityAdsHelper.AdCallback adCallback;
    /**
     * Controls for showing app details
     */
    TextView libSizeView, odexSizeView, dataSizeView, extDataSizeView, cacheSizeView, apkSizeView, totalSizeView,
    libTitleView, odexTitleView, dataTitleView, extDataTitleView, cacheTitleView, apkTitleView, totalTitleView,
    versionView,pathView,packageView,updatedView, disabledView;

    /**
     * Its text always follows selectedApp.isEnabled(): the freeze label while enabled, the
     * unfreeze label while disabled.
     */
    Button freezeButton;
    TextView titleView;
    /**
     * Kept between showSizes calls in KB, and holds data minus cache after each one. ActionTask
     * reads it to fill the list row; for example 5000 KB of data with 1200 KB of cache leaves 3800
     * KB, shown there as "3.7 MB".
     */
    long dataSizeKb = 0;
    /**
     * AdMob banner from the layout; its listener reloads unityBannerView when an AdMob load fails.
     */
    private AdView bannerAdView;
    /**
     * Created in onCreate and added to the unity_banner_view container; it is kept as a field so
     * the AdMob listener can reload it.
     */
    private BannerView unityBannerView;
    /**
     * Runs du -sk on the data, cache, shared storage, oat and lib folders of the selected app, in
     * that order, for showSizes. The root commands block, so this runs off the UI thread. A failure
     * ends the list early, and showSizes takes a missing entry as a failed command.
     */
    List<List<String>> measureSizes() {
        // Entries stay in folder order, and showSizes reads them only by position 0 to 4.
        List<List<String>> du = new ArrayList<>();
        try {
            // The cache folder sits inside dataDir, so the first entry includes it and showSizes
            // subtracts it. The oat folder is a sibling of the apk: a sourceDir of
            // /data/app/pkg-1/base.apk gives /data/app/pkg-1/oat.
            String[] folders = {selectedApp.appInfo.dataDir, selectedApp.appInfo.dataDir + "/cache",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + selectedApp.getPackageName(),
                    new File(selectedApp.appInfo.sourceDir).getParent() + "/oat", selectedApp.appInfo.nativeLibraryDir};
            // Each call blocks until the root shell answers. A line of du -sk output is the size
            // in KB, a tab, then the path; showSizes reads only the first field of the first line.
            for (String folder : folders)
                du.add(RootShell.run("du -sk " + folder).exec());
        } catch (Exception e) {
        }
        // After a failure on, say, the third folder, the list holds two entries and showSizes
        // counts the rest as 0.
        return du;
    }

    /**
     * Shows sizes of various app components, from the du output that measureSizes gave
     */
    void showSizes(List<List<String>> du) {
        // A single outer try covers the method. If du has fewer than two entries, or the data or
        // cache output doesn't parse, it stops there. Views not yet reached keep their previous
        // text.
        try
        {
            long apkSizeKb=0;
            File checkFile = new File(selectedApp.appInfo.sourceDir);
            // Symlinks are resolved before the length is read. The byte count is then cut down to
            // whole KB, so 1500 bytes becomes 1 KB.
            File ff = checkFile.getCanonicalFile();
            apkSizeKb = ff.length() / 1024;
            // More than 1024 KB is shown in MB with one decimal: 2560 KB gives "2.5 MB", while
            // exactly 1024 stays "1024.0 KB".
            if (apkSizeKb > 1024)
                apkSizeView.setText(String.format("%1$.1f MB", (double) apkSizeKb / 1024));
            else
                apkSizeView.setText(String.format("%1$.1f KB", (double) apkSizeKb));

            // Throws when the package is no longer installed. That ends the method, leaving the
            // size views after the apk untouched.
            PackageInfo pinfo = getPackageManager().getPackageInfo(selectedApp.getPackageName(), 0);
            versionView.setText(pinfo.versionName);
            pathView.setText(selectedApp.appInfo.sourceDir);
            // The first line's first tab-separated field is the KB count: "5120\t/data/data/pkg"
            // yields 5120.
            List<String> ll = du.get(0);
            // the previous value is kept when du reports nothing
            if (ll.size() != 0)
                dataSizeKb = Integer.parseInt(ll.get(0).split("\t")[0]);

            // An empty du result counts as no cache, so nothing is subtracted from the data size.
            long cacheSizeKb;
            ll = du.get(1);
            if(ll.size()==0)
                cacheSizeKb=0;
            else
                cacheSizeKb = Integer.parseInt(ll.get(0).split("\t")[0]);
            // The data figure shown excludes the cache, which gets its own row. For example, 5000
            // − 1200 gives 3800 KB, shown as "3.7 MB".
            dataSizeKb -= cacheSizeKb;
            if (dataSizeKb > 1024)
                dataSizeView.setText(String.format("%1$.1f MB", (double) dataSizeKb / 1024));
            else
                dataSizeView.setText(String.format("%1$.1f KB", (double) dataSizeKb));
            if (cacheSizeKb > 1024)
                cacheSizeView.setText(String.format("%1$.1f MB", (double) cacheSizeKb / 1024));
            else
                cacheSizeView.setText(String.format("%1$.1f KB", (double) cacheSizeKb));

            // get shared storage size
            long extDataSizeKb;
            // The inner catch covers output that isn't a number, and the outer one a measurement
            // that failed. Either way the shared-storage size counts as 0 and the method carries
            // on.
            try {
                // When measureSizes stopped early, this get throws and the outer catch sets the
                // size to 0.
                ll = du.get(2);
                try {
                    if(ll.size()==0)
                        extDataSizeKb=0;
                    else
                        extDataSizeKb = Integer.parseInt(ll.get(0).split("\t")[0]);
                }
                catch (Exception e)
                {
                    extDataSizeKb = 0;
                }
            }
            catch (Exception e)
            {
                extDataSizeKb = 0;
            }

            if (extDataSizeKb > 1024)
                extDataSizeView.setText(String.format("%1$.1f MB", (double) extDataSizeKb / 1024));
            else
                extDataSizeView.setText(String.format("%1$.1f KB", (double) extDataSizeKb));
            // get odex size
            long odexSizeKb;
            // Same two-level fallback as the shared-storage size, using the oat folder's entry.
            try {
                ll = du.get(3);
                try {
                    if(ll.size()==0)
                        odexSizeKb=0;
                    else
                        odexSizeKb = Integer.parseInt(ll.get(0).split("\t")[0]);
                }
                catch (Exception e)
                {
                    odexSizeKb = 0;
                }
            }
            catch (Exception e)
            {
                odexSizeKb = 0;
            }
            if (odexSizeKb > 1024)
                odexSizeView.setText(String.format("%1$.1f MB", (double) odexSizeKb / 1024));
            else
                odexSizeView.setText(String.format("%1$.1f KB", (double) odexSizeKb));

            // get lib size
            long libSizeKb;
            // Same two-level fallback, using the native library folder's entry.
            try {
                ll = du.get(4);
                try {
                    if(ll.size()==0)
                        libSizeKb=0;
                    else
                        libSizeKb = Integer.parseInt(ll.get(0).split("\t")[0]);
                }
                catch (Exception e)
                {
                    libSizeKb = 0;
                }
            }
            catch (Exception e)
            {
                libSizeKb = 0;
            }

            if (libSizeKb > 1024)
                libSizeView.setText(String.format("%1$.1f MB", (double) libSizeKb / 1024));
            else
                libSizeView.setText(String.format("%1$.1f KB", (double) libSizeKb));

            // The cache is left out of the total because dataSizeKb already excludes it. For
            // example, apk 2048 + odex 512 + data 3800 + lib 0 + shared 100 = 6460 KB, shown as
            // "6.3 MB".
            long totalSizeKb = apkSizeKb + odexSizeKb + dataSizeKb + libSizeKb+extDataSizeKb;
            if (totalSizeKb > 1024)
                totalSizeView.setText(String.format("%1$.1f MB", (double) totalSizeKb / 1024));
            else
                totalSizeView.setText(String.format("%1$.1f KB", (double) totalSizeKb));

            // now line up the info views
            int currentlength = totalTitleView.getText().length() + totalSizeView.getText().length();
            // Dots are prepended to the size until the title and size together reach 30
            // characters. A 6-character title with "6.3 MB" gets 18 dots; a pair already at 30 or
            // more gets none.
            for (int i = currentlength; i < 30; i++)
                totalSizeView.setText("."+totalSizeView.getText());

            // Each remaining row is padded the same way, so every title plus size comes to at
            // least 30 characters.
            currentlength = apkTitleView.getText().length() + apkSizeView.getText().length();
            for (int i = currentlength; i < 30; i++)
                apkSizeView.setText("."+apkSizeView.getText());

            currentlength = libTitleView.getText().length() + libSizeView.getText().length();
            for (int i = currentlength; i < 30; i++)
                libSizeView.setText("."+libSizeView.getText());

            currentlength = dataTitleView.getText().length() + dataSizeView.getText().length();
            for (int i = currentlength; i < 30; i++)
                dataSizeView.setText("."+dataSizeView.getText());

            currentlength = cacheTitleView.getText().length() + cacheSizeView.getText().length();
            for (int i = currentlength; i < 30; i++)
                cacheSizeView.setText("."+cacheSizeView.getText());

            currentlength = odexTitleView.getText().length() + odexSizeView.getText().length();
            for (int i = currentlength; i < 30; i++)
                odexSizeView.setText("."+odexSizeView.getText());

            currentlength = extDataTitleView.getText().length() + extDataSizeView.getText().length();
            for (int i = currentlength; i < 30; i++)
                extDataSizeView.setText("."+extDataSizeView.getText());
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Saves the list of frozen apps in a file
     */
    void saveFrozenApps() {
        // Stored in this app's private files folder as one package name per line, in the order of
        // AppManager.frozenPackages.
        File outFile = new File(getFilesDir() + File.separator + "frozen_apps");
        try {
            if (!outFile.exists())
                outFile.createNewFile();
            // Opened without append, so each save replaces the whole file with the current list.
            FileOutputStream fos = new FileOutputStream(outFile);
            for (String item : AppManager.frozenPackages)
                fos.write((item + "\n").getBytes());
            fos.close();
        } catch (IOException e) {
        }
    }

    /**
     * Saves the list of removed system apps in a file
     */
    void saveRemovedSysApps() {
        // Same format and full overwrite as saveFrozenApps, written from
        // AppManager.removedSysApps.
        File outFile = new File(getFilesDir() + File.separator + "removed_sysapps");
        try {
            if (!outFile.exists())
                outFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(outFile);
            for (String item : AppManager.removedSysApps)
                fos.write((item + "\n").getBytes());
            fos.close();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 0 comes only from the uninstall intent started in ActionTask. The
            // ApplicationInfo is reloaded so its flags match what the uninstaller left. When
            // isUpdatedSystemApp() is now false, the updated label is hidden both here and in the
            // list row at selectedIndex.
            if (requestCode == 0) {
                // getApplicationInfo throws if the app is fully gone. The catch below then logs
                // it, and the labels keep their state.
                selectedApp.appInfo = getPackageManager().getApplicationInfo(selectedApp.getPackageName(), 0);
                if (!selectedApp.isUpdatedSystemApp()) {
                    updatedView.setVisibility(View.GONE);
                    // The row is looked up by adapter position. If it isn't laid out, the lookup
                    // gives no holder, and the exception that follows lands in the catch below.
                    AppAdapter.AppViewHolder avh = (AppAdapter.AppViewHolder) appListAdapter.recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                    avh.updatedText.setVisibility(View.GONE);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            // Any failure in this method, including a missing package, ends up here as a debug log
            // line.
            Log.d("App Activity",e.getMessage());
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default handling finishes this activity first; the ad or the AppManager start
        // follows.
        super.onBackPressed();
        // show ad
        if(UnityAds.isReady("video"))
        {
            adManager.showAd(adCallback);
        }
        else
        {
            // CLEAR_TOP brings an existing AppManager to the front and drops activities above it
            // in the task.
            Intent intent = new Intent(getApplicationContext(), AppManager.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_appinfo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.title_appinfo);
        packageView = (TextView) findViewById(R.id.detail_appinfo_pkg);
        versionView = (TextView) findViewById(R.id.detail_appinfo_version);
        pathView = (TextView) findViewById(R.id.detail_appinfo_path);
        dataSizeView = (TextView) findViewById(R.id.detail_meminfo_data);
        dataTitleView = (TextView) findViewById(R.id.title_meminfo_data);
        extDataSizeView = (TextView) findViewById(R.id.detail_meminfo_extdata);
        extDataTitleView = (TextView) findViewById(R.id.title_meminfo_extdata);
        libSizeView = (TextView) findViewById(R.id.detail_meminfo_lib);
        libTitleView = (TextView) findViewById(R.id.title_meminfo_lib);
        odexSizeView = (TextView) findViewById(R.id.detail_meminfo_odex);
        odexTitleView = (TextView) findViewById(R.id.title_meminfo_odex);
        cacheSizeView = (TextView) findViewById(R.id.detail_meminfo_cache);
        cacheTitleView = (TextView) findViewById(R.id.title_meminfo_cache);
        apkSizeView = (TextView) findViewById(R.id.detail_meminfo_apk);
        apkTitleView = (TextView) findViewById(R.id.title_meminfo_apk);
        totalSizeView = (TextView) findViewById(R.id.detail_meminfo_total);
        totalTitleView = (TextView) findViewById(R.id.title_meminfo_total);
        updatedView= (TextView) findViewById(R.id.appinfo_updated);
        disabledView= (TextView) findViewById(R.id.appinfo_disabled);
        freezeButton = (Button) findViewById(R.id.button_freeze);
        // A missing selectedApp, or a package that can't be found, shows the error toast here; the
        // views in this block keep their layout defaults.
        try {
            ImageView iv = (ImageView) findViewById(R.id.icon);
            // iconId refers to a resource in the target app's package, so that app's Resources are
            // needed to load it.
            Resources res = getPackageManager().getResourcesForApplication(selectedApp.packageName);
            titleView.setText(selectedApp.appInfo.loadLabel(getPackageManager()).toString());
            packageView.setText(selectedApp.appInfo.packageName);
            // A cached icon wins. Otherwise iconId 0 means no icon, and the ImageView keeps
            // whatever the layout gave it.
            if (selectedApp.icon != null)
                iv.setImageDrawable(selectedApp.icon);
            else if (selectedApp.iconId != 0) {
                // From API 21 the two-argument getDrawable is used, with a null theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    iv.setImageDrawable(res.getDrawable(selectedApp.iconId, null));
                else
                    iv.setImageDrawable(res.getDrawable(selectedApp.iconId));
            }
            ImageView mem_icon = (ImageView) findViewById(R.id.mem_icon);
            // Tints the memory-section icon with a fixed colour; the same constant is parsed every
            // time the screen is created.
            mem_icon.setColorFilter(Color.parseColor("#4298f4"));
            // The updated label shows only for an updated system app; the disabled label shows
            // only when the app is not enabled.
            updatedView.setVisibility(selectedApp.isUpdatedSystemApp() ? View.VISIBLE : View.GONE);
            disabledView.setVisibility(selectedApp.isEnabled() ? View.GONE : View.VISIBLE);
            freezeButton.setText(selectedApp.isEnabled() ? getString(R.string.action_freeze) : getString(R.string.action_unfreeze));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        }
        // populate all sizes
        new SizeTask().execute();
        Button uninstall = (Button) findViewById(R.id.button_uninstall);
        // Uninstall is offered for non-system apps and for apps where isUpdatedSystemApp() is true.
        // Other system apps get no button, and neither does a screen whose app was lost with its
        // process.
        if (selectedApp != null && (!selectedApp.isSystemApp() || selectedApp.isUpdatedSystemApp()))
            uninstall.setVisibility(View.VISIBLE);
        else
            uninstall.setVisibility(View.GONE);
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Used only in the last branch below, for an updated system app, which needs no
                // confirmation here because ActionTask hands it to the system uninstaller.
                final AppActivity.ActionTask at = new AppActivity.ActionTask();
                try {
                    // The clicked list row is recorded so the adapter row can be removed or
                    // updated afterwards. Without it the action is dropped with an error toast.
                    selectedIndex = appListAdapter.getClickedPosition();
                } catch (Exception e) {
                    Toast.makeText(AppActivity.this, AppActivity.this.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                    return;
                }
                at.action = AppManager.OptionType.OPTION_UNINSTALL;
                // Raw flags decide the dialog: FLAG_SYSTEM without FLAG_UPDATED_SYSTEM_APP gets
                // the system-removal warning.
                if ((selectedApp.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM && (selectedApp.appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
                    builder.setMessage(AppActivity.this.getString(R.string.alert_uninstall_system_message));
                    builder.setTitle(selectedApp.name);
                    builder.setCancelable(false);
                    builder.setPositiveButton(AppActivity.this.getString(R.string.alert_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Each confirmation builds its own ActionTask, because an
                                    // AsyncTask instance can be executed only once.
                                    final ActionTask at = new ActionTask();
                                    selectedIndex = appListAdapter.getClickedPosition();
                                    at.action = AppManager.OptionType.OPTION_UNINSTALL;
                                    at.execute();
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(AppActivity.this.getString(R.string.alert_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if ((selectedApp.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
                    // FROM_HTML_MODE_LEGACY is required by the two-argument fromHtml added in API
                    // 24; older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        builder.setMessage(Html.fromHtml(AppActivity.this.getString(R.string.alert_uninstall_message), Html.FROM_HTML_MODE_LEGACY));
                    else
                        builder.setMessage(Html.fromHtml(AppActivity.this.getString(R.string.alert_uninstall_message)));
                    builder.setTitle(selectedApp.name);
                    builder.setCancelable(false);
                    builder.setPositiveButton(AppActivity.this.getString(R.string.alert_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final ActionTask at = new ActionTask();
                                    selectedIndex = appListAdapter.getClickedPosition();
                                    at.action = AppManager.OptionType.OPTION_UNINSTALL;
                                    at.execute();
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(AppActivity.this.getString(R.string.alert_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else
                    at.execute();
            }
        });

        // Same view as freezeButton; the listener is attached here, and ActionTask updates the
        // field's text.
        Button freeze = (Button) findViewById(R.id.button_freeze);
        freeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    final AppActivity.ActionTask at = new AppActivity.ActionTask();
                    // Only a NullPointerException is caught here. Other failures from
                    // getClickedPosition are not handled by this listener.
                    selectedIndex = appListAdapter.getClickedPosition();
                    at.action = AppManager.OptionType.OPTION_FREEZE;
                    at.execute();
                } catch (NullPointerException e) {
                    Toast.makeText(AppActivity.this, AppActivity.this.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clearing data asks for confirmation first; clearing cache below does not.
        Button clearData = (Button) findViewById(R.id.button_data);
        clearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
                builder.setMessage(AppActivity.this.getString(R.string.alert_data_message));
                builder.setTitle(AppActivity.this.getString(R.string.alert_data_title));
                builder.setCancelable(false);
                builder.setPositiveButton(AppActivity.this.getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // A failure here is dropped silently, and the dialog still closes.
                                try {
                                    final AppActivity.ActionTask at = new AppActivity.ActionTask();
                                    selectedIndex = appListAdapter.getClickedPosition();
                                    at.action = AppManager.OptionType.OPTION_DATA;
                                    at.execute();
                                } catch (Exception e) {
                                }
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(AppActivity.this.getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        });
        // Runs straight away with no dialog. On success ActionTask shows the re-measured sizes.
        Button clearCache = (Button) findViewById(R.id.button_cache);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    final AppActivity.ActionTask at = new AppActivity.ActionTask();
                    selectedIndex = appListAdapter.getClickedPosition();
                    at.action = AppManager.OptionType.OPTION_CACHE;
                    at.execute();
                } catch (Exception e) {
                    Toast.makeText(AppActivity.this, AppActivity.this.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Unity banner ad
        BannerListener bannerListener = new BannerListener(AppActivity.this, new BannerListener.BannerCallback() {
            // A failed Unity banner load does nothing here.
            @Override
            public void onFailed() {
            }
        });
        // Replaced on every onCreate and held statically, so Back and Up use the helper of the
        // latest screen.
        adManager = new UnityAdsHelper(AppActivity.this);
        // adManager is also passed as the initialization listener, and debugMode is read from
        // UnityAdsHelper.
        UnityAds.initialize(AppActivity.this, "YOUR_UNITY_GAME_ID", adManager, UnityAdsHelper.debugMode);
        // A 320 by 50 banner for the "MainBanner" placement, added to its container before load is
        // called.
        unityBannerView = new BannerView(AppActivity.this, "MainBanner", new UnityBannerSize(320, 50));
        unityBannerView.setListener(bannerListener);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.unity_banner_view);
        layout.addView(unityBannerView);
        unityBannerView.load();
        // AdMob banner; the Unity banner is reloaded if it fails to load
        bannerAdView = (AdView) findViewById(R.id.adView);
        // A default request with no extra targeting.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        bannerAdView.loadAd(adRequest);
        // The listener is attached after loadAd has been called.
        bannerAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Any AdMob failure starts another Unity banner load.
                unityBannerView.load();

            }

            @Override
            public void E() {

            }

            @Override
            public void k() {

            }

            @Override
            public void p() {

            }

            @Override
            public void q() {

            }
        });
        // back to the app list when the video ad finishes
        adCallback= new UnityAdsHelper.AdCallback() {
            // finishState is not checked, so a completed, skipped or failed video all return to
            // AppManager the same way.
            @Override
            public void onFinished(UnityAds.FinishState finishState) {
                Intent intent = new Intent(getApplicationContext(), AppManager.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        };
    }

    /**
     * listens for ActionBar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same flow as onBackPressed, except this screen isn't finished here first.
                if(UnityAds.isReady("video"))
                {
                    adManager.showAd(adCallback);
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), AppManager.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
                // Returning true marks the Up click as consumed.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Measures the sizes off the UI thread, then shows them on it
     */
    private class SizeTask extends AsyncTask<Void, Void, List<List<String>>> {
        /**
         * measureSizes runs here because its root shell calls block.
         */
        @Override
        protected List<List<String>> doInBackground(Void... params) {
            return measureSizes();
        }

        /**
         * Runs on the UI thread, which showSizes needs because it writes to views.
         */
        @Override
        protected void onPostExecute(List<List<String>> du) {
            showSizes(du);
        }
    }

    /**
     * action to execute while a long operation
     */
    private class ActionTask extends AsyncTask<Void, String, String> {
        /**
         * Must be set before execute. doInBackground branches on it, and onPostExecute uses it to
         * pick the UI update.
         */
        AppManager.OptionType action;
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;
        /**
         * Set only when a system app is removed through the root shell. onPostExecute then stores
         * its name and package in AppManager.
         */
        boolean remountNeeded = false;
        /**
         * Set after clearing data or cache, for onPostExecute to show the new sizes
         */
        List<List<String>> sizes;

        @Override
        protected String doInBackground(Void... params) {
            // Reset first, so a failure before the system-app check leaves it false.
            remountNeeded = false;
            try {
                if (this.action == AppManager.OptionType.OPTION_UNINSTALL) {
                    // An updated system app goes to the system uninstaller. Request code 0 brings
                    // the outcome back through onActivityResult, and "EXTERN" skips the root
                    // removal.
                    if ((selectedApp.appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(Uri.parse("package:" + selectedApp.getPackageName()));
                        try {
                            startActivityForResult(intent, 0);
                        } catch (ActivityNotFoundException e) {
                        }
                        return "EXTERN";
                    }
                    if (selectedApp.isSystemApp())
                        remountNeeded = true;
                    // Opens the progress dialog on the UI thread before the root commands start.
                    publishProgress("UNINSTALL");
                    String path = selectedApp.appInfo.sourceDir;
                    // The apk's folder: /system/priv-app/Foo/Foo.apk gives /system/priv-app/Foo.
                    String directoryName = new File(path).getParentFile().getAbsolutePath();

                    // Before API 21, two root batches run. The first remounts read-write and runs
                    // pm uninstall; the second deletes the apk file and remounts /system
                    // read-only.
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        List<String> commands_a = new ArrayList<String>();
                        commands_a.add("mount -o rw,remount /system");
                        if (selectedApp.isSystemApp())
                            commands_a.add("mount -o rw,remount " + directoryName);
                        commands_a.add("pm uninstall " + selectedApp.getPackageName());
                        RootShell.run(commands_a.toArray(new String[commands_a.size()])).exec();
                        List<String> commands_b = new ArrayList<String>();
                        commands_b.add("rm " + path);
                        commands_b.add("mount -o ro,remount /system");
                        RootShell.run(commands_b.toArray(new String[commands_b.size()])).exec();

                    } else {
                        // From API 21 the second batch depends on the folder. An apk directly in
                        // /system/app or /system/priv-app has only its file deleted; otherwise the
                        // whole apk folder is removed.
                        List<String> commands = new ArrayList<String>();
                        commands.add("mount -o rw,remount /system");
                        if (selectedApp.isSystemApp())
                            commands.add("mount -o rw,remount " + directoryName);
                        commands.add("pm uninstall " + selectedApp.getPackageName());

                        RootShell.run(commands.toArray(new String[commands.size()])).exec();
                        commands = new ArrayList<String>();
                        // if system or user system app
                        if (directoryName.equals("/system/app") || directoryName.equals("/system/priv-app")) {
                            commands.add("rm " + " " + path);
                        } else {
                            // For a system app the folder is unmounted before rm -r; it was
                            // remounted read-write in the first batch.
                            if (selectedApp.isSystemApp())
                                commands.add("umount " + directoryName);
                            commands.add("rm -r " + directoryName);
                        }
                        commands.add("mount -o ro,remount /system");
                        RootShell.run(commands.toArray(new String[commands.size()])).exec();
                    }
                    // to track SystemApps for saving
                    if ((selectedApp.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        if (AppManager.removedSysApps.indexOf(selectedApp.getPackageName()) == -1) {
                            AppManager.removedSysApps.add(selectedApp.getPackageName());
                            AppActivity.this.saveRemovedSysApps();
                        }
                    }
                }
                // Freeze toggles: an enabled app is disabled and an enabled-false app is enabled.
                // AppManager.frozenPackages and its file change to match.
                if (this.action == AppManager.OptionType.OPTION_FREEZE) {
                    if (selectedApp.appInfo.enabled) {
                        publishProgress("DISABLE");
                        RootShell.run("pm disable " + selectedApp.getPackageName()).exec();
                        // A package already in the list is not added twice, and the file is not
                        // rewritten.
                        if (AppManager.frozenPackages.indexOf(selectedApp.getPackageName()) == -1) {
                            AppManager.frozenPackages.add(selectedApp.getPackageName());
                            AppActivity.this.saveFrozenApps();
                        }
                        // The local ApplicationInfo is updated by hand to match the pm command,
                        // without reloading it from the PackageManager.
                        selectedApp.appInfo.enabled = false;
                    } else {
                        publishProgress("ENABLE");
                        RootShell.run("pm enable " + selectedApp.getPackageName()).exec();
                        if (AppManager.frozenPackages.indexOf(selectedApp.getPackageName()) != -1) {
                            AppManager.frozenPackages.remove(selectedApp.getPackageName());
                            AppActivity.this.saveFrozenApps();
                        }
                        selectedApp.appInfo.enabled = true;
                    }
                }
                if (this.action == AppManager.OptionType.OPTION_CACHE) {
                    publishProgress("CACHE");
                    // Removes the cache folder itself. The sizes are measured again here, off the
                    // UI thread, for onPostExecute to draw.
                    RootShell.run("rm -r " + selectedApp.appInfo.dataDir + "/cache/").exec();
                    sizes = measureSizes();
                }
                if (this.action == AppManager.OptionType.OPTION_DATA) {
                    publishProgress("DATA");
                    // pm clear wipes the app's data folder, cache included, and then the sizes are
                    // measured again.
                    RootShell.run("pm clear " + selectedApp.getPackageName()).exec();
                    sizes = measureSizes();
                }
                return "OK";
            } catch (Exception e) {
                // Any exception thrown here, such as a failing root call, ends the action as
                // "ERROR", and onPostExecute shows the error toast for it.
                return "ERROR";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A dialog exists only if publishProgress ran; the system-uninstaller path never
                // opens one.
                if (progressDialog != null)
                    progressDialog.cancel();
                try {
                    // Every finished action is counted, whatever its result, and saved under
                    // "APP_ACTION" with a synchronous commit. A failure here doesn't stop the UI
                    // update.
                    AppManager.appActionCount++;
                    SharedPreferences.Editor editor = AppManager.prefs.edit();
                    editor.putInt("APP_ACTION", AppManager.appActionCount);
                    editor.commit();
                } catch (Exception e) {
                }
                switch (result) {
                    case "OK":
                        // The row at selectedIndex is removed from the list, then this screen
                        // closes.
                        if (this.action == AppManager.OptionType.OPTION_UNINSTALL) {
                            String toast = String.format(AppActivity.this.getString(R.string.toast_uninstall_success), selectedApp.name);
                            appListAdapter.removeApp(selectedIndex);
                            Toast.makeText(AppActivity.this, toast, Toast.LENGTH_SHORT).show();
                            // The system app's name and package are recorded in AppManager after a
                            // root removal.
                            if (remountNeeded) {
                                AppManager.removedSysAppName = selectedApp.name;
                                AppManager.removedSysAppPackage = selectedApp.getPackageName();
                            }
                            finish();
                        }
                        // Updates this screen's button text and disabled label, plus the disabled
                        // label in the list row.
                        if (this.action == AppManager.OptionType.OPTION_FREEZE) {
                            freezeButton.setText(selectedApp.isEnabled() ? AppActivity.this.getString(R.string.action_freeze) : AppActivity.this.getString(R.string.action_unfreeze));
                            disabledView.setVisibility(selectedApp.isEnabled() ? View.GONE : View.VISIBLE);
                            AppAdapter.AppViewHolder avh = (AppAdapter.AppViewHolder) appListAdapter.recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                            avh.disabledText.setVisibility(selectedApp.isEnabled() ? View.GONE : View.VISIBLE);
                        }
                        // The list row always uses MB: 512 KB of data shows as "Data: 0.5 MB".
                        if (this.action == AppManager.OptionType.OPTION_DATA) {
                            // The fresh measurement replaces the screen sizes, and dataSizeKb is
                            // updated before it is read below.
                            showSizes(sizes);
                            String size = String.format("%1$.1f MB", (double) dataSizeKb / 1024);
                            AppAdapter.AppViewHolder avh = (AppAdapter.AppViewHolder) appListAdapter.recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                            avh.dataSizeText.setText("Data: " + size);
                        }
                        // Same refresh as after clearing data, since the data row shown excludes
                        // the cache.
                        if (this.action == AppManager.OptionType.OPTION_CACHE) {
                            showSizes(sizes);
                            String size = String.format("%1$.1f MB", (double) dataSizeKb / 1024);
                            AppAdapter.AppViewHolder avh = (AppAdapter.AppViewHolder) appListAdapter.recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                            avh.dataSizeText.setText("Data: " + size);
                        }
                        break;
                    default:
                        // Any result other than "OK" ends up here.
                        Toast.makeText(AppActivity.this, AppActivity.this.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                        break;
                }
            }
            catch (Exception e)
            {

            }
        }

        @Override
        protected void onProgressUpdate(String... action) {
            super.onProgressUpdate(action);
            String message = "";
            // Maps the progress key to its message; an unknown key leaves the dialog title empty.
            switch (action[0]) {
                case "UNINSTALL":
                    message = AppActivity.this.getString(R.string.alert_uninstalling);
                    break;
                case "ENABLE":
                    message = AppActivity.this.getString(R.string.alert_enabling);
                    break;
                case "DISABLE":
                    message = AppActivity.this.getString(R.string.alert_disabling);
                    break;
                case "CACHE":
                    message = AppActivity.this.getString(R.string.alert_clear_cache);
                    break;
                case "DATA":
                    message = AppActivity.this.getString(R.string.alert_clear_data);
                    break;
            }
            LayoutInflater inflater = (LayoutInflater) AppActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, because the dialog supplies its own container.
            View custom = inflater.inflate(R.layout.busy_layout, null, false);
            ProgressBar spinner = (ProgressBar) custom.findViewById(R.id.pb_busy);
            spinner.setIndeterminate(true);
            dialogBuilder = new AlertDialog.Builder(AppActivity.this);
            dialogBuilder.setView(custom);
            dialogBuilder.setTitle(message);
            // Not cancelable, so the user can't dismiss it; only onPostExecute closes it.
            dialogBuilder.setCancelable(false);
            // Kept in progressDialog so onPostExecute can cancel it. Each run publishes progress
            // at most once, so only one dialog is created per task.
            progressDialog = dialogBuilder.create();
            progressDialog.show();
        }
    }
}
