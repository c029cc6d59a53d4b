package com.ralsaro.toolcase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import lib.su.shell.RootShell;

/**
 * Activity of the reboot menu
 */

public class RebootActivity extends AppCompatActivity {
    final RebootActivity activity = this;
    /**
     * Static so RebootTask.onPostExecute can show its toast. It holds the most recently created
     * RebootActivity.
     */
    static Context appContext;
    CardView cardReboot, cardSoftReboot, cardRecovery, cardFastboot, cardPowerOff, cardSystemUi, cardSafeMode;
    static UnityAdsHelper adManager;
    private BannerView bannerView;
    private AdView adView;
    /**
     * RebootTask takes this when it is created and the ad callback reads it when it runs, so every
     * click must set it before starting either. Defaults to a standard reboot.
     */
    RebootMode pendingMode = RebootMode.REBOOT_STANDARD;

    /**
     * Display the window "Are you sure?" of Reboot in fastboot mode
     */
    void showFastbootDialog()
    {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setMessage(getString(R.string.alert_fastboot_message));
        dlgBuilder.setTitle(getString(R.string.alert_fastboot_title));
        dlgBuilder.setCancelable(false);
        dlgBuilder.setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirmed: the task runs in fastboot mode. Answering no only closes the dialog,
                // and nothing is run.
                pendingMode = RebootMode.REBOOT_FASTBOOT;
                new RebootTask().execute();
                dialog.cancel();
            }
        });
        dlgBuilder.setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dlgBuilder.create();
        alert.show();
    }

    /**
     * Display the window "Are you sure?" of Reboot in safe mode
     */
    void showSafeModeDialog()
    {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setMessage(getString(R.string.alert_safemode_message));
        dlgBuilder.setTitle(getString(R.string.alert_safemode_title));
        dlgBuilder.setCancelable(false);
        dlgBuilder.setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirmed: the task runs in safe mode. Answering no only closes the dialog.
                pendingMode = RebootMode.REBOOT_SAFEMODE;
                new RebootTask().execute();
                dialog.cancel();
            }
        });
        dlgBuilder.setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dlgBuilder.create();
        alert.show();
    }

    /**
     * Display the busy repport window corresponding of the reboot action executed
     * @param title Title corresponding of the selected action
     */
    void showBusyDialog(String title)
    {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the dialog provides the container.
        View vBusyForm = li.inflate(R.layout.busy_layout, null, false);

        ProgressBar pb = vBusyForm.findViewById(R.id.pb_busy);
        pb.setIndeterminate(true);

        dlgBuilder.setView(vBusyForm);
        dlgBuilder.setTitle(title);

        dlgBuilder.setCancelable(false);

        AlertDialog alert = dlgBuilder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnityAds.removeListener(adManager);
    }

    /**
     * Manage the back button action to return to the Main Menu
     */
    @Override
    public void onBackPressed() {
        // super finishes this activity before MainActivity is started.
        super.onBackPressed();

        Intent intent;
        intent = new Intent(getApplicationContext(), MainActivity.class);

        // CLEAR_TOP reuses an existing MainActivity in the task and removes the activities above
        // it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition( R.anim.fadein, R.anim.fadeout );
    }

    /**
     * ToolCase application Reboot activity creation
     * @param savedInstanceState Instance of the application state saved
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set reboot icons colors
        ImageView iconReboot = findViewById(R.id.reboot_icon);
        iconReboot.setColorFilter(ContextCompat.getColor(this, R.color.colorLightGreen));

        ImageView iconSoft = findViewById(R.id.reboot_soft_icon);
        iconSoft.setColorFilter(ContextCompat.getColor(this, R.color.colorBlueBright));

        ImageView iconRecovery = findViewById(R.id.reboot_recovery_icon);
        iconRecovery.setColorFilter(ContextCompat.getColor(this, R.color.colorBlueDark));

        ImageView iconFastboot = findViewById(R.id.reboot_fastboot_icon);
        iconFastboot.setColorFilter(ContextCompat.getColor(this, R.color.colorRed));

        ImageView iconSystemUi = findViewById(R.id.reboot_systemui_icon);
        iconSystemUi.setColorFilter(ContextCompat.getColor(this, R.color.colorX));

        ImageView iconSafeMode = findViewById(R.id.reboot_safemode_icon);
        iconSafeMode.setColorFilter(ContextCompat.getColor(this, R.color.colorDarkRed));

        // Replaced each time this activity is created. Read by the toast in RebootTask.
        appContext = this;

        // Set reboot cards
        cardReboot = findViewById(R.id.card_reboot);
        cardSoftReboot = findViewById(R.id.card_soft_reboot);
        cardRecovery = findViewById(R.id.card_recovery);
        cardFastboot = findViewById(R.id.card_fastboot);
        cardPowerOff = findViewById(R.id.card_poweroff);
        cardSystemUi = findViewById(R.id.card_systemui);
        cardSafeMode = findViewById(R.id.card_safemode);

        // Reference of the Unity listener for the banner Ad
        BannerListener bannerListener = new BannerListener(this, new BannerListener.BannerCallback() {
            // Banner failures are ignored.
            @Override
            public void onFailed() {
            }
        });

        // Initialize the ads services
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", adManager = new UnityAdsHelper(this), UnityAdsHelper.debugMode);
        // adManager is static and is replaced by the helper created in each onCreate.
        UnityAds.addListener(adManager);

        // Initialize the Unity banner Ad
        bannerView = new BannerView(this, "MainBanner",new UnityBannerSize(320, 50));
        // The Unity banner is only loaded from the AdMob failure callback below, so it stays empty
        // while AdMob loads.
        bannerView.setListener(bannerListener);
        RelativeLayout layout = findViewById(R.id.unity_banner_view);
        layout.addView(bannerView);

        // Set the Google Ad
        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // When the AdMob ad fails, load the Unity banner instead
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                bannerView.load();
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

        /**
         *  AdCallback: Processing the behavior of the selected action after the ad has finished
         */
        UnityAdsHelper.AdCallback adCallback = new UnityAdsHelper.AdCallback() {
            @Override
            public void onFinished(UnityAds.FinishState state) {
                // The finish state is not checked, so the same action follows whether the ad was
                // completed or skipped. Only the recovery, fastboot and safe mode cards show ads,
                // so default means recovery here. Fastboot and safe mode still ask for
                // confirmation after the ad.
                switch (pendingMode) {
                    case REBOOT_FASTBOOT:
                        showFastbootDialog();
                        break;
                    case REBOOT_SAFEMODE:
                        showSafeModeDialog();
                        break;
                    // The System UI card never goes through the ad, so this branch does nothing.
                    case REBOOT_SYSTEMUI:
                        break;
                    default:
                        new RebootTask().execute();
                }
            }
        };

        // Click on the Standard reboot card
        cardReboot.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View v)
            {
                pendingMode = RebootMode.REBOOT_STANDARD;
                new RebootTask().execute();
            }
        });

        // Click on the Soft reboot card
        cardSoftReboot.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pendingMode = RebootMode.REBOOT_SOFT;
                new RebootTask().execute();
            }
        });

        // Click on the Recovery reboot card
        cardRecovery.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pendingMode = RebootMode.REBOOT_RECOVERY;

                // When the "video" placement is not ready, the ad is skipped and the reboot starts
                // at once.
                if (UnityAds.isReady("video"))
                {
                    adManager.showAd(adCallback);
                }
                else
                {
                    new RebootTask().execute();
                }
            }
        });

        // Click on the Fastboot reboot card
        cardFastboot.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pendingMode = RebootMode.REBOOT_FASTBOOT;
                // Fastboot asks for confirmation either here or after the ad.
                if (UnityAds.isReady("video"))
                {
                    adManager.showAd(adCallback);
                }
                else
                {
                    showFastbootDialog();
                }
            }
        });

        // Click on the Power off reboot card
        cardPowerOff.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pendingMode = RebootMode.REBOOT_OFF;
                new RebootTask().execute();
            }
        });

        // Click on the System UI reboot card
        cardSystemUi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Sends its command directly on the UI thread instead of through RebootTask, so
                // the RootShell.isRootAvailable() check, the busy dialog and the no-root toast are
                // all skipped.
                pendingMode = RebootMode.REBOOT_SYSTEMUI;
                // kill com.android.systemui to restart it
                RootShell.run("killall com.android.systemui").exec();
            }
        });

        // Click on the Safe mode reboot card
        cardSafeMode.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pendingMode = RebootMode.REBOOT_SAFEMODE;

                // Safe mode asks for confirmation either here or after the ad.
                if (UnityAds.isReady("video"))
                {
                    adManager.showAd(adCallback);
                }
                else
                {
                    showSafeModeDialog();
                }

            }
        });

    }

    /**
     * Manage the back button action of the toolbar
     * @param item Menu item
     * @return true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            Intent intent;
            intent = new Intent(getApplicationContext(), MainActivity.class);

            // Same navigation as onBackPressed, but this activity is not finished first.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition( R.anim.fadein, R.anim.fadeout );

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Thread class in charge of launching the selected reboot action
     */
    private class RebootTask extends AsyncTask<Void, String, String> {
        private final RebootMode mode = pendingMode;

        @Override
        protected String doInBackground(Void... args) {
            // Only "OK" or "NOK" is ever returned, and onPostExecute switches on exactly these
            // strings.
            String result = "OK";

            // When RootShell.isRootAvailable() returns false, no command is sent and the no-root
            // toast is shown.
            if (!RootShell.isRootAvailable()) {
                result = "NOK";
            } else {
                // Triggers onProgressUpdate on the UI thread to show the busy dialog. The empty
                // value is ignored there.
                publishProgress("");
                try {
                    // The one-second pause lets the busy dialog appear before the commands are
                    // sent. An interruption only shortens the wait.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }

                // The mode was taken when the task was created, so a later click doesn't change
                // which action runs.
                switch (mode) {
                    case REBOOT_FASTBOOT:
                        RootShell.run("reboot bootloader").exec();
                        break;
                    case REBOOT_SAFEMODE:
                        // The property is written before zygote is killed, so it is already set
                        // when the system restarts.
                        RootShell.run("setprop persist.sys.safemode 1").exec();
                        RootShell.run("killall zygote").exec();
                        RootShell.run("pkill zygote").exec();
                        break;
                    case REBOOT_SYSTEMUI:
                        RootShell.run("killall com.android.systemui").exec();
                        break;
                    case REBOOT_STANDARD:
                        RootShell.run("reboot").exec();
                        break;
                    case REBOOT_SOFT:
                        RootShell.run("killall zygote").exec();
                        RootShell.run("pkill zygote").exec();
                        break;
                    case REBOOT_RECOVERY:
                        RootShell.run("reboot recovery").exec();
                        break;
                    case REBOOT_OFF:
                        RootShell.run("reboot -p").exec();
                        RootShell.run("/bin/reboot -p").exec();
                        break;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            switch (result) {
                case "OK":
                    break;
                case "NOK":
                    Toast.makeText(appContext, appContext.getString(R.string.widget_toast_noroot), Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String sReason = "";

            // values is unused; the title comes from mode. Every mode has a case, so sReason is
            // never left empty.
            switch (mode) {
                case REBOOT_FASTBOOT:
                    sReason = getString(R.string.alert_reboot_fastboot);
                    break;
                case REBOOT_SAFEMODE:
                    sReason = getString(R.string.alert_reboot_safemode);
                    break;
                case REBOOT_SYSTEMUI:
                    sReason = getString(R.string.alert_reboot_systemui);
                    break;
                case REBOOT_STANDARD:
                    sReason = getString(R.string.alert_reboot);
                    break;
                case REBOOT_SOFT:
                    sReason = getString(R.string.alert_reboot_soft);
                    break;
                case REBOOT_RECOVERY:
                    sReason = getString(R.string.alert_reboot_recovery);
                    break;
                case REBOOT_OFF:
                    sReason = getString(R.string.alert_reboot_poweroff);
                    break;
            }

            showBusyDialog(sReason);

            super.onProgressUpdate(values);
        }
    }

    /**
     * Enum of all the reboot mode supported
     */
    enum RebootMode {
        /**
         * Each value needs a case in doInBackground and onProgressUpdate. Without one, the task
         * sends nothing and the busy title is empty.
         */
        REBOOT_STANDARD,
        REBOOT_SOFT,
        REBOOT_RECOVERY,
        REBOOT_FASTBOOT,
        REBOOT_OFF,
        REBOOT_SYSTEMUI,
        REBOOT_SAFEMODE
    }
}
