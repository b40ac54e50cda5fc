/*
 * Builds the alarm screen in code: a 24-hour time picker, a spinner of every stored radio
 * preselected on the stored alarm radio, and two buttons. OK saves an AlarmSettings with the
 * picked hour, minute and radio id. Cancel clears the alarm through AlarmSettings.cancel, and both
 * buttons close the screen.
 */
package com.cylerex.skradio.Activities.Alarm;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerex.bgradio.R;

import java.util.List;

import radio.AlarmSettings;
import radio.RadioSource;
import utils.AlarmPrefs;
import utils.AppPrefs;
import utils.ViewUtils;

/**
 * The alarm's time and radio; OK sets the alarm, cancel removes it, and both return.
 */
public class AlarmSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.alarm);
        TimePicker timePicker = new TimePicker(this);
        timePicker.setIs24HourView(true);
        List<RadioSource> radios = RadioSource.loadAll();
        Spinner radioSpinner = new Spinner(this);
        radioSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, radios));
        // Selects the radio whose id matches the stored alarm radio; with no match the spinner
        // keeps its first item.
        for (int i = 0; i < radios.size(); i++) {
            if (radios.get(i).getId() == AlarmPrefs.getRadioSourceId()) {
                radioSpinner.setSelection(i);
            }
        }
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(view -> {
            new AlarmSettings(timePicker.getHour(), timePicker.getMinute(),
                    ((RadioSource) radioSpinner.getSelectedItem()).getId()).save(this);
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel_alarm);
        cancel.setOnClickListener(view -> {
            AlarmSettings.cancel(this);
            finish();
        });
        ViewUtils.setContentViews(this, timePicker, radioSpinner, ok, cancel);
    }
}
