/*
 * Main screen of a root utility. It offers cards for an app manager, a reboot screen, ADB over
 * Wi-Fi and the system language, plus an expert-mode switch that gates the root-only cards. State
 * lives in static fields, the "APP_PREFS" SharedPreferences and a private properties file;
 * onCreate fills all of them before any listener or refreshState reads them. Root actions run
 * through RootShell: inline for ADB, and in a background task for the language change. An AdMob
 * banner loads first and the Unity banner loads only if it fails. A rating dialog appears three or
 * more days after first use until the user answers it.
 */
package com.ralsaro.toolcase;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import lib.su.shell.RootShell;

/**
 * Many fields are static, so their values outlive a recreate() of the activity as long as the
 * process lives. onCreate assigns prefs, settings and the card and switch views; calling
 * refreshState or saveSettings before that would dereference null.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Anonymous listeners use this reference as their Context, because inside an inner class
     * `this` means the listener, not the activity.
     */
    final MainActivity self = this;
    /**
     * Set by showBusyDialog, and each call replaces the previous dialog. The dialog can't be
     * cancelled by the user, so closing it has to go through this field.
     */
    static AlertDialog busyDialog = null;
    static boolean first_start;

    /**
     * Kept so that the card listeners inside the rating dialog can close the dialog that contains
     * them. It is null until showRatingDialog has created one, which is why the listeners check it
     * first.
     */
    AlertDialog ratingDialog;
    private AdView adView;
    private BannerView bannerView;

    /**
     * enableAdbOverWifi sets it to true and the switch's off branch sets it to false. onCreate
     * seeds the switch from it, so the checked state survives a recreate.
     */
    static boolean adbRunning = false;
    /**
     * Loaded from the ROOT_MODE preference in onCreate and written back whenever the expert switch
     * settles. refreshState enables or greys out the root-only cards based on it.
     */
    static boolean rootMode = false;

    /**
     * Created in onCreate and passed to UnityAds.initialize as its listener. The ADB switch calls
     * showAd on it when a video is ready.
     */
    static UnityAdsHelper adHelper;

    /**
     * Opened in onCreate. Keys used in this class: ROM_BUILD_VERSION, ROOT_MODE, FIRST_USAGE,
     * RATING, TWITTER and DARK_MODE.
     */
    static SharedPreferences prefs;

    /**
     * Read from DARK_MODE at the end of onCreate. onCreateOptionsMenu uses it to show only the
     * item that switches to the other theme.
     */
    static boolean darkMode = false;

    /**
     * Set by the OK button of the language dialog, then read by LanguageChangeTask both in the
     * background and on completion.
     */
    static Locale locale;

    /**
     * Index into locales for the item checked in the language dialog. The dialog resets it to 0 to
     * match its preselected item, so pressing OK without touching the list picks the first entry.
     */
    static int selectedLang = -1;
    /**
     * Entries from R.array.locales. The code reads the text before the first space as a locale
     * code, with an optional region after an underscore.
     */
    String[] locales;

    /**
     * Static so refreshState can enable or disable the switches without looking them up again.
     */
    static Switch expertSwitch;
    static Switch adbSwitch;

    /**
     * Assigned in onCreate and toggled together by refreshState according to rootMode.
     */
    static CardView langCard;
    static CardView adbCard;
    static CardView rebootCard;

    /**
     * Returns the per-app heap limit in bytes. ActivityManager reports it in MB, and the larger
     * class is used when the manifest requests largeHeap. The product fits an int only for classes
     * below 2048 MB.
     */
    @TargetApi(11)
    private static int getMemoryClassBytes(final Context context) {
        // value in MB
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();

        // FLAG_LARGE_HEAP and getLargeMemoryClass exist only from Honeycomb on; older devices keep
        // the normal class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
            if (largeHeap) memoryClass = am.getLargeMemoryClass();
        }

        // MB to bytes: for example, 256 * 1024 * 1024 = 268,435,456.
        return memoryClass * 1024 * 1024;
    }

    /**
     * Builds a fresh map each call. onCreate uses it only when the properties file does not exist
     * yet, and then saves it so the file exists on later launches.
     */
    public static Map<String, String> defaultSettings() {
        Map<String, String> defaultSettings = new HashMap<>();
        defaultSettings.put("INITD", "OFF");
        return defaultSettings;
    }

    /**
     * Reads roottoolcase.properties from the app's private files directory. If the file can't be
     * opened or parsed, the exception is swallowed and the map holds whatever was loaded, which is
     * empty if opening failed.
     */
    public static Map<String, String> loadSettings(Context ctx) {
        Map<String, String> settings = new HashMap<>();
        Properties props = new Properties();
        try (InputStream is = ctx.openFileInput("roottoolcase.properties")) {
            props.load(is);
        } catch (Exception e) {}
        // stringPropertyNames yields only keys that map to String keys and values. Each value is
        // copied out as text.
        for (String key : props.stringPropertyNames()) {
            settings.put(key, props.get(key).toString());
        }
        return settings;
    }

    /**
     * Shared settings map. It must be assigned, by loadSettings or defaultSettings, before
     * saveSettings runs.
     */
    static Map<String, String> settings;

    /**
     * Replaces the whole file (MODE_PRIVATE) with the current contents of settings. Write errors
     * are swallowed, so a failed save leaves no trace. Properties rejects null keys and values,
     * and those puts sit outside the try.
     */
    public static void saveSettings(Context ctx) {
        Properties props = new Properties();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            props.put(entry.getKey(), entry.getValue());
        }
        try (OutputStream os = ctx.openFileOutput("roottoolcase.properties", Context.MODE_PRIVATE)) {
            props.store(os, null);
        } catch (Exception e) {}
    }

    /**
     * The port property is set before adbd is stopped and started, because adbd picks up the TCP
     * port when it starts. The Wi-Fi address is then shown so the user knows where to connect.
     * Runs either directly from the switch or from the reward-ad callback.
     */
    void enableAdbOverWifi() {
        List<String> cmds = new ArrayList<String>();
        cmds.add("setprop service.adb.tcp.port 5555");
        cmds.add("stop adbd");
        cmds.add("start adbd");
        RootShell.run(cmds.toArray(new String[cmds.size()])).exec();
        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        // getIpAddress returns the IPv4 address as an int, which Formatter turns into dotted form.
        // With no Wi-Fi connection it is 0, shown as 0.0.0.0.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        TextView adb = findViewById(R.id.detail_adb);
        adb.setText(String.format(getString(R.string.adb_connect), ip));
        // Recorded statically so a recreated activity shows the switch as on.
        adbRunning = true;
    }

    void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.url_playstore) + this.getPackageName())));
        }
    }

    /**
     * Yes/no dialog shown after the "love" card. OK opens the store, and any error while building
     * or showing the dialog is swallowed.
     */
    void promptMarketRating() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.alert_rate_market));
            alert.setTitle(getString(R.string.alert_great));

            alert.setPositiveButton(getString(R.string.alert_ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    openPlayStore();
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getString(R.string.alert_no_thanks), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception ex) {}
    }

    /**
     * Builds an indeterminate spinner dialog that the user can't cancel, and keeps it in
     * busyDialog so other code can dismiss it.
     */
    void showBusyDialog(String text) {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.busy_layout, null, false);
        ProgressBar pb = layout.findViewById(R.id.pb_busy);
        pb.setIndeterminate(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(layout);
        alert.setTitle(text);
        alert.setCancelable(false);
        busyDialog = alert.create();
        busyDialog.show();
    }

    /**
     * Feedback form with three checkboxes and a free-text comment. Send turns them into one body
     * and hands it to an email app; errors in building or sending are swallowed.
     */
    void showFeedbackDialog(String title) {
        try {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = li.inflate(R.layout.feedback_dialog, null, false);

            final CheckBox broken = dialogView.findViewById(R.id.cbBroken);
            final CheckBox missing = dialogView.findViewById(R.id.cbMissing);
            final CheckBox design = dialogView.findViewById(R.id.cbDesign);
            final EditText comment = dialogView.findViewById(R.id.txtComment);

            AlertDialog.Builder alertFeedback = new AlertDialog.Builder(this);
            alertFeedback.setTitle(title);
            alertFeedback.setMessage(getString(R.string.alert_improve));
            alertFeedback.setView(dialogView);

            alertFeedback.setPositiveButton(getString(R.string.alert_send), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    StringBuilder body = new StringBuilder("");

                    // Each checkbox becomes an "[x]" or "[ ]" line joined by "<br>". For example,
                    // only the first box checked gives "[x] A feature is not working<br>[ ] A
                    // feature is missing<br>[ ] App design needs improvement".
                    if (broken.isChecked()) body.append("[x] A feature is not working"); else body.append("[ ] A feature is not working");
                    body.append("<br>");
                    if (missing.isChecked()) body.append("[x] A feature is missing"); else body.append("[ ] A feature is missing");
                    body.append("<br>");
                    if (design.isChecked()) body.append("[x] App design needs improvement"); else body.append("[ ] App design needs improvement");
                    body.append("<br><br>");
                    // Newlines in the comment become "<br>", so the body uses one line separator
                    // throughout.
                    body.append(comment.getText().toString().replace("\n", "<br>"));
                    body.append("<br><br>");

                    // Sending Email
                    try {
                        // ACTION_SENDTO with mailto data limits the chooser to apps that handle
                        // email.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:feedback@toolcase.example"));
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Root ToolCase] User Feedback");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());

                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } catch (Exception ex) {}

                    dialog.cancel();
                }
            });

            alertFeedback.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog message = alertFeedback.create();
            message.show();
        } catch (Exception e) {}
    }

    /**
     * Both storage permissions are requested together, with request code 1, from the write-access
     * dialog.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Shown from onCreate when write access is missing. Grant requests the permissions; Ignore
     * ends the activity and removes its task from recents.
     */
    void showWriteAccessDialog() {
        androidx.appcompat.app.AlertDialog.Builder writeAccessDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        writeAccessDialog.setMessage(getString(R.string.alert_writeaccess_summary));
        writeAccessDialog.setTitle(getString(R.string.alert_writeaccess_title));
        writeAccessDialog.setIcon(R.drawable.ic_info_outline_black_24dp);
        writeAccessDialog.setPositiveButton(getString(R.string.alert_grant),  new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityCompat.requestPermissions(self, storagePermissions, 1);
                dialog.cancel();
            }
        });
        writeAccessDialog.setNegativeButton(getString(R.string.alert_ignore), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finishAndRemoveTask();
                dialog.cancel();
            }
        });
        writeAccessDialog.show();
    }

    /**
     * Three reaction cards. Each one stores RATING = true so onCreate stops prompting
     * automatically: "love" leads to the store prompt, while "like" and "dislike" open the
     * feedback form with different titles. From the overflow menu there is only Cancel. From the
     * automatic prompt, "later" restarts the three-day wait and "not again" stores RATING.
     */
    void showRatingDialog(boolean fromOverflow) {
        try {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = li.inflate(R.layout.rating_dialog, null, false);

            ((ImageView) dialogView.findViewById(R.id.love_icon)).setColorFilter(ContextCompat.getColor(this, R.color.colorRed));
            ((ImageView) dialogView.findViewById(R.id.like_icon)).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            ((ImageView) dialogView.findViewById(R.id.dislike_icon)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            CardView cardLove = dialogView.findViewById(R.id.card_love);
            cardLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store prompt is a separate dialog, so it stays up after the rating
                    // dialog is cancelled.
                    promptMarketRating();
                    if (ratingDialog != null)
                        ratingDialog.cancel();
                    try {
                        SharedPreferences.Editor editor = MainActivity.prefs.edit();
                        editor.putBoolean("RATING", true);
                        editor.commit();
                    } catch (Exception ex) {}
                }
            });

            CardView cardDisLike = dialogView.findViewById(R.id.card_dislike);
            cardDisLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFeedbackDialog(getString(R.string.alert_too_bad));
                    if (ratingDialog != null) {
                        ratingDialog.cancel();
                    }
                    try {
                        SharedPreferences.Editor editor = MainActivity.prefs.edit();
                        editor.putBoolean("RATING", true);
                        editor.commit();
                    } catch (Exception ex) {
                    }
                }
            });

            CardView cardLike = dialogView.findViewById(R.id.card_like);
            cardLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFeedbackDialog(getString(R.string.alert_thanks));
                    if (ratingDialog != null)
                        ratingDialog.cancel();
                    try {
                        SharedPreferences.Editor editor = MainActivity.prefs.edit();
                        editor.putBoolean("RATING", true);
                        editor.commit();
                    } catch (Exception ex) {}
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.alert_rate));

            alert.setIcon(R.drawable.ic_app);
            alert.setView(dialogView);

            // Opening from the menu must not touch FIRST_USAGE or RATING, so only a plain Cancel
            // is offered there.
            if (fromOverflow) {
                alert.setNegativeButton(getString(R.string.alert_cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
            } else {
                alert.setPositiveButton(getString(R.string.alert_reboot_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Must use the same pattern that onCreate parses. Otherwise the parse
                            // throws, its catch swallows the error and the rating check is skipped
                            // on every launch.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
                            String currentDate = sdf.format(new Date());
                            SharedPreferences.Editor editor = prefs.edit();
                            // Overwriting the first-use time with now means the dialog can return
                            // three days later.
                            editor.putString("FIRST_USAGE", currentDate);
                            editor.commit();
                        } catch (Exception e) {}
                        dialog.cancel();
                    }
                });

                alert.setNegativeButton(getString(R.string.alert_not_again), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            SharedPreferences.Editor editor = MainActivity.prefs.edit();
                            editor.putBoolean("RATING", true);
                            editor.commit();
                        } catch (Exception ex) {}
                        dialog.cancel();
                    }
                });
            }

            // Assigned before show so the card listeners can cancel this exact dialog.
            ratingDialog = alert.create();
            ratingDialog.show();
        } catch (Exception ex) {}
    }

    /**
     * Single-choice list of locales with the first entry preselected. OK converts the chosen entry
     * to a Locale and starts the root task that applies it.
     */
    void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.alert_select_language));
        selectedLang = 0;

        builder.setSingleChoiceItems(locales, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedLang = which;
            }
        });

        builder.setPositiveButton(getString(R.string.alert_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The code before the first space is split on "_". For example, "pt_BR Portuguese"
                // gives Locale("pt", "BR"), while "de German" gives Locale("de").
                String selected = locales[selectedLang].split(" ")[0];
                String[] sel_locale = selected.split("_");
                if (sel_locale.length > 1) {
                    locale = new Locale(sel_locale[0], sel_locale[1]);
                } else {
                    locale = new Locale(sel_locale[0]);
                }
                // Runs the root commands off the UI thread; the result updates the label in
                // onPostExecute.
                new LanguageChangeTask().execute();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.alert_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Brings the UI in line with rootMode: the root-only cards and the ADB switch are enabled only
     * in expert mode, their summaries switch to an "expert mode required" text, and their icons
     * turn light gray. The app manager card stays enabled and only its summary and color change.
     * Needs the views that onCreate assigns.
     */
    void refreshState() {
        rebootCard.setEnabled(rootMode);
        adbCard.setEnabled(rootMode);
        langCard.setEnabled(rootMode);
        adbSwitch.setEnabled(rootMode);

        if (!rootMode) {
            adbSwitch.setEnabled(false);
        }

        ImageView rebootIcon = findViewById(R.id.reboot_icon);
        ImageView appManagerIcon = findViewById(R.id.appmgr_icon);
        ImageView buildpropIcon = findViewById(R.id.buildprop_icon);
        ImageView adbIcon = findViewById(R.id.adb_icon);
        ImageView langIcon = findViewById(R.id.language_icon);

        TextView expertSummary = findViewById(R.id.summary_expert);
        // The hint about expert mode is hidden once expert mode is on.
        expertSummary.setVisibility(rootMode ? TextView.GONE : TextView.VISIBLE);

        ((TextView)findViewById(R.id.summary_reboot)).setText(rootMode ? getString(R.string.summary_reboot) : getString(R.string.expertmode_required));
        ((TextView)findViewById(R.id.detail_adb)).setText(rootMode ? getString(R.string.adb_summary) : getString(R.string.expertmode_required));
        ((TextView)findViewById(R.id.buildprop_summary)).setText(rootMode ? getString(R.string.summary_buildprop) : getString(R.string.expertmode_required));
        ((TextView)findViewById(R.id.summary_reboot)).setText(rootMode ? getString(R.string.summary_reboot) : getString(R.string.expertmode_required));
        ((TextView)findViewById(R.id.appmgr_summary)).setText(getString(rootMode ? R.string.summary_app_manager_expert : R.string.summary_app_manager));

        // The app manager icon keeps the same tint in both modes.
        appManagerIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorBlueDark));

        if (rootMode) {
            rebootIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGreen));
            buildpropIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorOrange));
            adbIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAndroidGreen));
            langIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            rebootIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray));
            buildpropIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray));
            adbIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray));
            langIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wires up the ads and then loads the stored state: the ROM build, the settings file, expert
     * mode and dark mode. It binds the cards and switches, shows the current language, asks for
     * storage access if needed, and decides whether the rating dialog is due.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        setSupportActionBar(toolbar);

        // The failure callback is empty, so a Unity banner that fails to load leaves the space
        // blank.
        BannerListener bannerListener = new BannerListener(this, new BannerListener.BannerCallback() {
            @Override
            public void onFailed() {

            }
        });

        adHelper = new UnityAdsHelper(this);
        // adHelper receives the Unity Ads callbacks; the test flag comes from UnityAdsHelper.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", adHelper, UnityAdsHelper.debugMode);
        // 320x50 banner placed in the layout now, but loaded only when the AdMob banner fails.
        bannerView = new BannerView(this, "MainBanner", new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        RelativeLayout unityBanner = findViewById(R.id.unity_banner_view);
        unityBanner.addView(bannerView);

        // AdMob SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // Falls back to the Unity banner when the AdMob banner fails
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // AdMob failure triggers the Unity banner load, so at most one network fills the
                // slot.
                bannerView.load();
            }

            @Override
            public void E() {}

            @Override
            public void k() {}

            @Override
            public void p() {}

            @Override
            public void q() {}
        });

        try {
            // Mode 0 is MODE_PRIVATE. The "-" default works as a marker that the key is absent.
            prefs = this.getSharedPreferences("APP_PREFS", 0);

            final String os = Build.VERSION.INCREMENTAL;

            // The build id is stored only on the first launch, so the value recorded is the ROM
            // build present at first use.
            if (prefs.getString("ROM_BUILD_VERSION", "-").equals("-")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ROM_BUILD_VERSION", os);
                editor.commit();
            }
        } catch (Exception ex) {}

        final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        int memoryClassBytes = getMemoryClassBytes(this);

        // Memory class is only logged here.
        Log.d("RTC", "MemoryClass: " + memoryClassBytes);

        // The file's existence decides between loading it and writing defaults. After the first
        // launch it always exists unless the save failed.
        File file = new File(this.getApplicationContext().getFilesDir(), "roottoolcase.properties");
        if (file.exists()) {
            settings = loadSettings(getApplicationContext());
        } else {
            settings = defaultSettings();
            saveSettings(getApplicationContext());
        }

        try {
            String property = "ro.board.platform";
            ProcessBuilder processBuilder = new ProcessBuilder("/system/bin/getprop", property);
            Process process = processBuilder.redirectErrorStream(true).start();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {}

            process.destroy();

            property = "ro.product.device";
            processBuilder = new ProcessBuilder("/system/bin/getprop", property);
            process = processBuilder.redirectErrorStream(true).start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            line = "";
            while ((line = bufferedReader.readLine()) != null) {}

            process.destroy();

            property = "ro.build.display.id";
            processBuilder = new ProcessBuilder("/system/bin/getprop", property);
            process = processBuilder.redirectErrorStream(true).start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            line = "";
            while ((line = bufferedReader.readLine()) != null) {}

            process.destroy();

        } catch (Exception ex) {ex.printStackTrace();}

        // Each feature card starts its activity with CLEAR_TOP, which reuses an existing instance
        // in the task, and a fade transition.
        CardView appManager = findViewById(R.id.card_appmanager);
        appManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AppManager.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        rebootCard = findViewById(R.id.card_reboot);
        rebootCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RebootActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        adbCard = findViewById(R.id.card_adb);
        // The reward callback enables ADB whatever the finish state, so a skipped or failed ad
        // still turns it on.
        UnityAdsHelper.AdCallback adbRewardCallback = new UnityAdsHelper.AdCallback() {
            @Override
            public void onFinished(UnityAds.FinishState finishState) {
                enableAdbOverWifi();
            }
        };

        adbSwitch = findViewById(R.id.switch_adb);
        adbSwitch.setChecked(adbRunning);
        // Root is checked again on every toggle. Turning it on shows a rewarded "video" ad first
        // when one is ready, and otherwise enables at once. Turning it off sets the port property
        // to -1 and restarts adbd so it comes back without the TCP listener, then restores the
        // default summary.
        adbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (RootShell.isRootAvailable()) {
                    TextView adb = findViewById(R.id.detail_adb);
                    if (isChecked) {
                        if (UnityAds.isReady("video")) {
                            adHelper.showAd(adbRewardCallback);
                        } else {
                            enableAdbOverWifi();
                        }
                    } else  {
                        List<String> cmds = new ArrayList<String>();
                        cmds.add("setprop service.adb.tcp.port -1");
                        cmds.add("stop adbd");
                        cmds.add("start adbd");
                        RootShell.run(cmds.toArray(new String[cmds.size()])).exec();
                        adbRunning = false;
                        adb.setText(getString(R.string.adb_summary));
                    }
                } else {
                    // Without root, only a toast is shown.
                    Toast.makeText(self, getString(R.string.alert_root), Toast.LENGTH_LONG).show();
                }
            }
        });

        // rootMode is loaded and the switch checked before the listener is attached, so restoring
        // the saved state doesn't open the confirmation dialog.
        rootMode = prefs.getBoolean("ROOT_MODE", false);
        expertSwitch = findViewById(R.id.switch_expert);

        expertSwitch.setChecked(rootMode);
        expertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on asks for confirmation in a dialog that can't be dismissed.
                // Yes with root stores and applies expert mode. Yes without root, or No, calls
                // setChecked(false), which fires this listener again with false and so takes the
                // off branch below.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(self);
                    // The second setMessage call replaces the first, so the expert-mode message is
                    // the one displayed.
                    builder.setMessage(getString(R.string.alert_uninstall_system_message)).setTitle(getString(R.string.alert_expertmode_title)).
                            setMessage(getString(R.string.alert_expertmode_message)).setCancelable(false).
                            setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (RootShell.isRootAvailable()) {
                                        rootMode = true;
                                        refreshState();
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("ROOT_MODE", rootMode);
                                        editor.commit();
                                    } else {
                                        expertSwitch.setChecked(false);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    expertSwitch.setChecked(false);
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Turning expert mode off needs no confirmation and is persisted right away.
                    rootMode = false;
                    refreshState();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ROOT_MODE", rootMode);
                    editor.commit();
                }
            }
        });

        langCard = findViewById(R.id.card_lang);

        langCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // All available languages
        locales = getResources().getStringArray(R.array.locales);

        Locale current;

        // From API N the configuration holds a locale list, and its first entry is the active one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else {
            current = getResources().getConfiguration().locale;
        }

        final String[] items = getResources().getStringArray(R.array.locales);
        TextView currentLang = findViewById(R.id.current_lang);

        // The code before the first space is compared with Locale.toString, for example "pt_BR".
        // If several items match, the last one wins; with no match the label keeps its layout
        // text.
        for (String item : items) {
            if (item.split(" ")[0].equals(current.toString())) {
                currentLang.setText(item);
            }
        }

        // Runs only after every static view used by refreshState has been assigned above.
        refreshState();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showWriteAccessDialog();
        }

        try {
            // First launch stores the current time. On later launches, while RATING is unset, the
            // elapsed whole days are counted and the dialog appears at three or more. For example,
            // 3 days 5 hours is 277,200,000 ms / 86,400,000 = 3, so it shows; 2 days 23 hours
            // gives 2, so it doesn't.
            String firstUsage = prefs.getString("FIRST_USAGE", "-");

            if (firstUsage.equals("-")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
                String currentDate = sdf.format(new Date());

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FIRST_USAGE", currentDate);
                editor.commit();
            } else {
                boolean rating = prefs.getBoolean("RATING", false);

                if (!rating) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
                    Date date1 = sdf.parse(firstUsage);
                    Date date2 = new Date();
                    // Integer division drops partial days, and 1000 * 60 * 60 * 24 = 86,400,000
                    // fits an int.
                    long diffDays = (date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24);
                    if (diffDays >= 3) {
                        showRatingDialog(false);
                    }
                }
            }

            // The TWITTER flag is written as true on the first launch that reaches this point and
            // then stays set.
            boolean twitter = prefs.getBoolean("TWITTER", false);

            if (!twitter) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("TWITTER", true);
                editor.commit();
            }
        } catch (Exception ex) {}

        // Read last in onCreate; the options menu is built after this and uses the value.
        darkMode = prefs.getBoolean("DARK_MODE", false);

    }

    /**
     * Inflates the main menu and shows only the theme item that leads away from the current mode.
     * The MenuBuilder call makes icons visible in the overflow list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        toolbar.setTitle(getString(R.string.app_title));

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);

        if (menu instanceof MenuBuilder) {
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        }

        if (darkMode) {
            menu.findItem(R.id.action_light).setVisible(true);
            menu.findItem(R.id.action_dark).setVisible(false);
        } else {
            menu.findItem(R.id.action_dark).setVisible(true);
            menu.findItem(R.id.action_light).setVisible(false);
        }

        return true;
    }

    /**
     * Theme items save DARK_MODE, set the app-wide night mode and recreate the activity, so
     * onCreate and the menu run again with the new flag. The other items open About, the social
     * page, a translation prompt, a share sheet or the rating dialog. Unknown ids show a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_about) {
            Intent i = new Intent(getApplicationContext(), AboutActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (id == R.id.action_dark) {
            darkMode = true;
            // Saved before recreate so the rebuilt activity reads the new value in onCreate.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("DARK_MODE", darkMode);
            editor.commit();

            if (darkMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            getDelegate().applyDayNight();

            recreate();
        } else if (id == R.id.action_light) {
            darkMode = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("DARK_MODE", darkMode);
            editor.commit();

            if (darkMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            getDelegate().applyDayNight();

            recreate();
        } else if (id == R.id.action_facebook) {
            // Starts from the web URL and switches to the app URL only if getPackageInfo finds the
            // app installed; otherwise it throws and the catch keeps the web URL.
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook)));
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook_app)));
            } catch (Exception e) {}
            // NEW_TASK opens the target outside this activity's task. A missing handler is
            // ignored.
            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(facebookIntent);
            } catch (ActivityNotFoundException e) {}
        } else if (id == R.id.action_translate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.alert_translate_message)).setTitle(getString(R.string.alert_translate_title)).setCancelable(false)
                    .setPositiveButton(getString(R.string.alert_translate_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_github)));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(browserIntent);
                            dialog.cancel();
                        }
                    }).setNegativeButton(getString(R.string.alert_translate_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Share text is the formatted message with the app name, followed by the store URL and
            // the package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.message_share), getString(R.string.app_name)) + getString(R.string.url_playstore) + this.getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.action_share)));
        } else if (id == R.id.action_rate) {
            // true hides the automatic-prompt buttons, so opening from the menu never changes
            // FIRST_USAGE.
            showRatingDialog(true);
        } else {
            Toast.makeText(this,  "NOT IMPLEMENTED", Toast.LENGTH_SHORT).show();
        }
        // Every branch still passes the item to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Makes overflow icons visible by calling MenuBuilder's setOptionalIconsVisible through
     * reflection. The class is matched by simple name, and any reflection failure is logged rather
     * than thrown.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if(menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(Exception e) {
                    Log.e(MainActivity.class.getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * Background half: root commands grant this package CHANGE_CONFIGURATION and set
     * persist.locale to the locale's language tag, returning "OK" or, if an exception escapes,
     * "NOK". UI half: shows an error toast on "NOK" and updates the current-language label either
     * way.
     */
    private class LanguageChangeTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                RootShell.run("pm grant " + getPackageName() + " android.permission.CHANGE_CONFIGURATION").exec();
                // toLanguageTag uses a hyphen, for example "pt-BR", while the label matching below
                // uses toString, "pt_BR", which is the form of the codes in locales.
                RootShell.run("setprop persist.locale " + locale.toLanguageTag()).exec();

                return "OK";
            } catch (Exception e) {
                return "NOK";
            }
        }

        /**
         * Shows the busy dialog whenever the task publishes progress.
         */
        @Override
        protected void onProgressUpdate(String... text) {
            showBusyDialog("Changing system language");
            super.onProgressUpdate(text);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("NOK")) {
                Toast.makeText(self, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
            }

            TextView currentLang = findViewById(R.id.current_lang);

            // Same matching as in onCreate: the last item whose code equals locale.toString sets
            // the label.
            for (String item : locales) {
                if (item.split(" ")[0].equals(locale.toString())) {
                    currentLang.setText(item);
                }
            }
        }
    }
}
