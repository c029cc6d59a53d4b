package com.ralsaro.toolcase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

/**
 * Application class: installs MultiDex and applies the saved night mode
 */
public class MyApplication extends android.app.Application {

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first; MultiDex is then installed before this class's onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try
        {
            SharedPreferences sharePrefs = getApplicationContext().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
            // A missing key reads as false, so a fresh install starts in light mode. If reading
            // fails, the night mode is left unchanged.
            if (sharePrefs.getBoolean("DARK_MODE", false))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        catch (Exception ex)
        {
        }
    }

}
