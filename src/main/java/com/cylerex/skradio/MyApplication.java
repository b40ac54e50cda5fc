package com.cylerex.skradio;

import android.app.Application;

import radio.RadioSource;

/**
 * Opens the radio database once per process and fills it with the built-in radios on the first
 * run.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static DatabaseHelper database;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        database = new DatabaseHelper(this);
        if (database.query("radio_sources", null, null, null).isEmpty()) {
            RadioSource.loadDefaults();
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static DatabaseHelper getDatabase() {
        return database;
    }
}
