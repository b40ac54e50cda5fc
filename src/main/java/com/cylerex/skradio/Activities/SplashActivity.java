package com.cylerex.skradio.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import utils.AppPrefs;

/**
 * The launcher: opens MainActivity in the stored theme, as a new task, so a theme change
 * replaces the old screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.applyTheme(this);
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
