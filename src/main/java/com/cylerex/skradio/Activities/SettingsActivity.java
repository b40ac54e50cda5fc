/*
 * Two check boxes. Stream quality is stored in AppPrefs and reported to the caller on each change
 * as RESULT_OK with the boolean extra extras_quality. The alarm-screen choice is stored under
 * alarm_settings_screen, which RadioViewModel.useAlarmSettingsScreen reads.
 */
package com.cylerex.skradio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerex.bgradio.R;

import utils.AppPrefs;
import utils.ViewUtils;

/**
 * The stream quality, returned as extras_quality, and the choice of the alarm settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        CheckBox quality = new CheckBox(this);
        quality.setText(R.string.high_quality);
        quality.setChecked(AppPrefs.isHighQuality());
        quality.setOnCheckedChangeListener((button, checked) -> {
            AppPrefs.setHighQuality(checked);
            // The result is replaced on each toggle, so the caller sees only the last state; with
            // no toggle the result stays RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("extras_quality", checked));
        });
        CheckBox alarmScreen = new CheckBox(this);
        alarmScreen.setText(R.string.alarm_settings_screen);
        alarmScreen.setChecked(AppPrefs.get().getBoolean("alarm_settings_screen", false));
        alarmScreen.setOnCheckedChangeListener((button, checked) ->
                AppPrefs.get().edit().putBoolean("alarm_settings_screen", checked).apply());
        ViewUtils.setContentViews(this, quality, alarmScreen);
    }
}
