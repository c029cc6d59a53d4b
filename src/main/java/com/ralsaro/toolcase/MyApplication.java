package com.ralsaro.toolcase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Application class: configures the shell library and applies the saved night mode
 */
public class MyApplication extends b.b.a.b_2 {

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first; the four calls below then run before this class's onCreate.
        super.attachBaseContext(base);
        b.b.a.e.c(8);
        b.b.a.e.d(false);
        b.b.a.a_2.b(this);
        a.m.a_2.k(this);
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
