/*
 * Holds the main screen's state for the radio list and playback controls. radios holds every
 * stored radio and sliderRadios the pager's list, refilled in place. currentRadio is set only
 * through findRadio, so it holds an object from sliderRadios when set. Edits write to the
 * database, then reload both lists and emit the current radio again. Volume, sleep timer, alarm,
 * Christmas mode, rate-me counting, consent and ads removal live in SharedPreferences or in
 * LiveData the screen observes.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import radio.AlarmSettings;
import radio.InAppPreference;
import radio.RadioSource;
import utils.AlarmPrefs;
import utils.AppPrefs;
import utils.AppUtils;
import utils.VolumeHelper;

/**
 * The state of the main screen: the radios, the current one, playback settings, alarm, sleep
 * timer, ads and the stored choices of the user.
 */
public class RadioViewModel extends AndroidViewModel {
    /**
     * True while the app itself sets the music stream's volume.
     */
    public static boolean isSettingVolume;

    private final SharedPreferences prefs = AppPrefs.get();
    private final AudioManager audioManager;
    private List<RadioSource> radios;
    private final List<RadioSource> sliderRadios = new ArrayList<>();
    private final MutableLiveData<RadioSource> currentRadio = new MutableLiveData<>();
    private final MutableLiveData<Boolean> qualitySetting = new MutableLiveData<>(AppPrefs.isHighQuality());
    private final MutableLiveData<Integer> volume;
    /**
     * Milliseconds left on the sleep timer; 0 when none is running.
     */
    private final MutableLiveData<Long> timerRemaining = new MutableLiveData<>(0L);
    private final MutableLiveData<Boolean> christmasMode;
    private final MutableLiveData<Boolean> adsConsent = new MutableLiveData<>();
    private CountDownTimer timer;
    private boolean adsRemoved;
    /**
     * Set when the enhancements screen opens, so the next displayAds call rereads the purchases.
     */
    private boolean enhancementsOpened;

    public RadioViewModel(@NonNull Application application) {
        super(application);
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // Starts from the current system music volume, converted to the slider's scale.
        volume = new MutableLiveData<>(VolumeHelper.toSliderValue(audioManager,
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC));
        christmasMode = new MutableLiveData<>(prefs.getBoolean("christmas_mode", false));
        // The lists load before the current radio is looked up, since findRadio searches
        // sliderRadios and falls back to its first item.
        reloadRadios(AppPrefs.getCurrentRadioId());
        currentRadio.setValue(findRadio(AppPrefs.getCurrentRadioId()));
        refreshPurchases();
    }

    /**
     * The pager's radios: the favourites (with the alarm radio) and after them the current radio;
     * all radios while there are no favourites.
     */
    public static List<RadioSource> loadSliderRadios(int currentRadioId) {
        List<RadioSource> result = RadioSource.loadFavourites();
        List<RadioSource> all = RadioSource.loadAll();
        // With no favourites, the full list already contains the current radio.
        if (result.isEmpty()) {
            return all;
        }
        for (RadioSource radio : all) {
            // Adds the current radio when it exists and is not already a favourite; e.g.
            // favourites 3 and 7 with current 5 give 3, 7, 5, while current 7 leaves 3, 7.
            // contains relies on RadioSource.equals.
            if (radio.getId() == currentRadioId && !result.contains(radio)) {
                result.add(radio);
            }
        }
        return result;
    }

    public List<RadioSource> getRadios() {
        return radios;
    }

    /**
     * The same list for the life of this model; reloading refills it.
     */
    public List<RadioSource> getSliderRadios() {
        return sliderRadios;
    }

    public int getSelectedRadioPosition() {
        // indexOf gives -1 when the current radio is not in the pager's list, and max turns that
        // into position 0.
        return Math.max(0, sliderRadios.indexOf(currentRadio.getValue()));
    }

    public void reloadRadios() {
        RadioSource current = currentRadio.getValue();
        // Before any radio is current, the stored id is used.
        reloadRadios(current == null ? AppPrefs.getCurrentRadioId() : current.getId());
    }

    private void reloadRadios(int currentRadioId) {
        radios = RadioSource.loadAll();
        sliderRadios.clear();
        sliderRadios.addAll(loadSliderRadios(currentRadioId));
    }

    /**
     * The radio of this id among the pager's radios, else the first of them.
     */
    private RadioSource findRadio(int id) {
        for (RadioSource radio : sliderRadios) {
            if (radio.getId() == id) {
                return radio;
            }
        }
        // Needs a non-empty pager list: get(0) throws on an empty one.
        return sliderRadios.get(0);
    }

    /**
     * Reloads the radios after a change and hands the current radio on again, so the pager
     * follows.
     */
    private void reloadAndRefresh() {
        reloadRadios();
        // Looks the current radio up again by id so that it refers to the reloaded object; if that
        // radio was deleted, the first pager radio becomes current.
        currentRadio.setValue(findRadio(currentRadio.getValue().getId()));
    }

    public void selectRadio(RadioSource radio) {
        // Null and an equal radio are ignored, so page callbacks for the radio already shown do
        // not emit it again.
        if (radio != null && !radio.equals(currentRadio.getValue())) {
            // A radio outside the pager, such as a non-favourite picked from the full list,
            // rebuilds the pager with that radio appended.
            if (!sliderRadios.contains(radio)) {
                reloadRadios(radio.getId());
            }
            currentRadio.setValue(findRadio(radio.getId()));
        }
    }

    public void onRadioPageSelected(RadioSource radio) {
        selectRadio(radio);
    }

    public RadioSource getRadioById(int id) {
        for (RadioSource radio : radios) {
            if (radio.getId() == id) {
                return radio;
            }
        }
        // Searches all radios, not only the pager's, and gives null for an unknown id.
        return null;
    }

    public LiveData<RadioSource> getCurrentRadio() {
        return currentRadio;
    }

    /**
     * Remembers the current radio for the next start.
     */
    public void refreshCurrentRadio() {
        AppPrefs.setCurrentRadioId(currentRadio.getValue().getId());
    }

    public RadioSource toggleCurrentFavourite() {
        RadioSource radio = currentRadio.getValue();
        if (radio != null) {
            radio.setFavourite(!radio.isFavourite());
            // Reloading moves the radio into or out of the favourites part of the pager; the
            // current radio stays in the list either way, because loadSliderRadios appends it.
            reloadAndRefresh();
        }
        return radio;
    }

    /**
     * An own radio plays the same URL in both qualities.
     */
    public RadioSource addOwnRadio(String name, String url) {
        RadioSource radio = new RadioSource(name, url, url, "", true);
        // insertAll stores the new id in this radio, so reloadAndRefresh and the caller both see
        // it with its id.
        MyApplication.getDatabase().insertAll(Collections.singletonList(radio));
        reloadAndRefresh();
        return radio;
    }

    public RadioSource editOwnRadio(RadioSource radio, String name, String url) {
        radio.setName(name);
        radio.setInfo(name);
        radio.setUrlHq(url);
        radio.setUrlLq(url);
        MyApplication.getDatabase().update(radio);
        reloadAndRefresh();
        return radio;
    }

    public void deleteOwnRadio(RadioSource radio) {
        MyApplication.getDatabase().delete(radio);
        reloadAndRefresh();
    }

    /**
     * Whether another radio than the one being edited (the tag) has this name.
     */
    public boolean radioNameExists(String name, Object tag) {
        for (RadioSource radio : radios) {
            if (radio.getName().equalsIgnoreCase(name)
                    && !(tag instanceof RadioSource && ((RadioSource) tag).getId() == radio.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The radio whose search key is closest to the name's by edit distance, if within
     * maxDistance.
     */
    public RadioSource findSimilarRadio(String name, int maxDistance) {
        // Lowercased and normalized so that it compares with each radio's search key.
        String key = AppUtils.normalize(name.toLowerCase());
        RadioSource similar = null;
        // Starting one above maxDistance keeps only radios within it, and the strict < keeps the
        // first radio on a tie; e.g. with maxDistance 2, distances 3, 1, 1 pick the second radio.
        int best = maxDistance + 1;
        for (RadioSource radio : radios) {
            int distance = editDistance(key, radio.getSearchKey());
            if (distance < best) {
                best = distance;
                similar = radio;
            }
        }
        return similar;
    }

    /**
     * Levenshtein distance computed with two rows, where previous holds the distances from the
     * first i-1 characters of a to each prefix of b; e.g. kitten to sitting gives 3.
     */
    private static int editDistance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                // The cheapest of substituting (free for equal characters), deleting from a, or
                // inserting from b.
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
            }
            previous = current;
        }
        return previous[b.length()];
    }

    public LiveData<Boolean> getQualitySetting() {
        return qualitySetting;
    }

    /**
     * The stored quality, which the quality setting then follows.
     */
    public boolean getStreamQuality() {
        // Also pushes the stored value into the LiveData, for instance after SettingsActivity has
        // changed it.
        qualitySetting.setValue(AppPrefs.isHighQuality());
        return AppPrefs.isHighQuality();
    }

    public boolean isHighQualityEnabled() {
        return AppPrefs.isHighQuality();
    }

    public void setVolume(int sliderValue) {
        // The flag is true only during the synchronous setStreamVolume call, which marks volume
        // changes the app caused itself.
        isSettingVolume = true;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VolumeHelper.toStreamVolume(
                audioManager, sliderValue, AudioManager.STREAM_MUSIC), 0);
        isSettingVolume = false;
    }

    public void onSystemVolumeChanged(int sliderValue) {
        volume.setValue(sliderValue);
    }

    public LiveData<Integer> getVolume() {
        return volume;
    }

    /**
     * A stopped playback needs no sleep timer.
     */
    public void onPlaybackStopped() {
        if (isTimerSet()) {
            cancelTimer();
        }
    }

    public AlarmSettings setAlarm(int hour, int minute) {
        AlarmSettings settings = new AlarmSettings(hour, minute, currentRadio.getValue().getId());
        settings.save(getApplication());
        return settings;
    }

    public boolean isAlarmSet() {
        return AlarmPrefs.getAlarmTime() != null;
    }

    public void cancelAlarm() {
        AlarmSettings.cancel(getApplication());
    }

    /**
     * The settings' choice to set the alarm's time and radio on their own screen.
     */
    public boolean useAlarmSettingsScreen() {
        return prefs.getBoolean("alarm_settings_screen", false);
    }

    /**
     * Counts down on the main thread; at zero MusicService is told to stop.
     */
    public void setShutdownMinutes(int minutes) {
        // The minutes are stored as the next default before the old timer is cancelled.
        prefs.edit().putInt("shutdown_minutes", minutes).apply();
        cancelTimer();
        // E.g. 30 minutes gives 1,800,000 ms, ticking once a second; the long literal keeps large
        // minute counts from overflowing int.
        timer = new CountDownTimer(minutes * 60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRemaining.setValue(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared first, so isTimerSet is false once the countdown has ended.
                timer = null;
                timerRemaining.setValue(0L);
                // setPackage addresses the broadcast to this app, where MusicService's unexported
                // receiver stops playback.
                getApplication().sendBroadcast(new Intent(MusicService.ACTION_STOP)
                        .setPackage(getApplication().getPackageName()));
            }
        }.start();
    }

    public int getShutdownMinutes() {
        return prefs.getInt("shutdown_minutes", 0);
    }

    public boolean isTimerSet() {
        return timer != null;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Resets the remaining time even when no timer was running, so the display clears.
        timerRemaining.setValue(0L);
    }

    public LiveData<Long> getTimerRemaining() {
        return timerRemaining;
    }

    @Override
    protected void onCleared() {
        // Stops the countdown when the model is discarded, so it no longer fires.
        if (timer != null) {
            timer.cancel();
        }
    }

    public LiveData<Boolean> getChristmasMode() {
        return christmasMode;
    }

    public void toggleChristmasMode() {
        // A null value counts as off, so the toggle then turns the mode on.
        boolean on = !Boolean.TRUE.equals(christmasMode.getValue());
        prefs.edit().putBoolean("christmas_mode", on).apply();
        christmasMode.setValue(on);
    }

    /**
     * Counts the starts; rate-me is due on every fifth until it is disabled.
     */
    public boolean shouldShowRateMe() {
        // Each call counts one start: the fifth, tenth and fifteenth calls return true unless
        // rate-me has been disabled.
        int starts = prefs.getInt("starts", 0) + 1;
        prefs.edit().putInt("starts", starts).apply();
        return starts % 5 == 0 && !prefs.getBoolean("rate_me_disabled", false);
    }

    public void disableRateMe() {
        prefs.edit().putBoolean("rate_me_disabled", true).apply();
    }

    /**
     * Purchases made on the enhancements screen count from the next call on.
     */
    public boolean displayAds() {
        if (enhancementsOpened) {
            enhancementsOpened = false;
            refreshPurchases();
        }
        return !adsRemoved;
    }

    public MutableLiveData<Boolean> getAdsConsent() {
        return adsConsent;
    }

    public boolean wasConsentDialogShown() {
        return prefs.getBoolean("consent_dialog_shown", false);
    }

    public void setConsentDialogShown(boolean shown) {
        prefs.edit().putBoolean("consent_dialog_shown", shown).apply();
    }

    public void refreshPurchases() {
        // Reads the flag ProductsActivity stores as "1" once ads_removal is bought.
        adsRemoved = "1".equals(new InAppPreference("key_inapp_ads_removal").getValue());
    }

    public void onEnhancementsOpened() {
        enhancementsOpened = true;
    }
}
