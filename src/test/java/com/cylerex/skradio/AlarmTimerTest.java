/*
 * Drives the alarm and the sleep timer from the main screen. The alarm tests cover picking a time
 * in the picker or on the alarm settings screen, firing the scheduled alarm into MusicService,
 * cancelling it, and the storage permission path. The timer tests cover the countdown, cancelling
 * and bad input. Alarms are checked through Robolectric's ShadowAlarmManager and playback through
 * playing(), so a test must start on a radio before it can check a stream.
 */
package com.cylerex.skradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.skradio.Services.MusicService;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import radio.RadioSource;
import utils.AlarmPrefs;
import utils.AppPrefs;

public class AlarmTimerTest extends AppTest {

    /**
     * The radio created by startOnLocalRadio; the alarm is expected to store its id.
     */
    private RadioSource radio;

    private void startOnLocalRadio() {
        // Both URLs point at a local port; the shadow media player plays any data source, so no
        // server is needed.
        radio = addRadio("Local", "http://127.0.0.1:9/a", "http://127.0.0.1:9/a");
        // Granting the storage permission up front lets the alarm icon go straight to the time
        // picker instead of the permission dialog that the permission test meets.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startOn(radio);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void pickAlarmTime(int hour, int minute) {
        click(view(R.id.alarm_icon));
        // The picker is the fragment under the tag the app gives it; its listener is called
        // directly instead of turning the dial.
        TimePickerDialog picker = (TimePickerDialog) main.getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        Host.settle(main);
    }

    @Test
    public void setAnAlarmWithTheTimePicker() {
        startOnLocalRadio();
        pickAlarmTime(7, 30);
        assertEquals("07:30", text(main.getWindow().getDecorView(), R.id.alarm_time));
        assertEquals("Alarm set for 07:30", toast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // The trigger is read back in the local calendar, so its hour and minute can be compared
        // with the picked 07:30 on any date.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger lies ahead of now, so it is the next 07:30 and not one already passed.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(radio.getId(), AlarmPrefs.getRadioSourceId());
    }

    @Test
    public void theAlarmPlaysTheAlarmRadio() {
        startOnLocalRadio();
        pickAlarmTime(7, 30);
        assertTrue(shadowOf(alarms().peekNextScheduledAlarm().operation).isForegroundService());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Firing the alarm only records the started service intent; the one with ACTION_ALARM is
        // picked out and passed to the live service by hand.
        Intent fired = shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> MusicService.ACTION_ALARM.equals(intent.getAction())).findFirst().get();
        Host.service.get().onStartCommand(fired, 0, 1);
        Host.settle(main);
        assertEquals("http://127.0.0.1:9/a", playing());
        assertEquals("Alarm: the radio started playing", toast());
        assertNotNull(shadowOf(Host.service.get()).getLastForegroundNotification());
        // A start from the alarm is not counted as an autoplay start.
        assertFalse(MusicService.autoplayStarted);
    }

    @Test
    public void tappingASetAlarmOffersToCancelIt() {
        startOnLocalRadio();
        pickAlarmTime(6, 0);
        // With an alarm already set, tapping the icon opens a dialog whose positive button cancels
        // the alarm.
        click(view(R.id.alarm_icon));
        press(DialogAction.POSITIVE);
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals("--:--", text(main.getWindow().getDecorView(), R.id.alarm_time));
        assertNull(AlarmPrefs.getAlarmTime());
    }

    @Test
    public void theAlarmSettingsScreenSetsTimeAndRadio() {
        // This preference makes tapping the alarm time open AlarmSettingsActivity instead of the
        // picker.
        AppPrefs.get().edit().putBoolean("alarm_settings_screen", true).apply();
        startOnLocalRadio();
        click(view(R.id.alarm_time));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AlarmSettingsActivity screen = Robolectric.buildActivity(AlarmSettingsActivity.class, intent).setup().get();
        // The screen's content is a layout whose child 0 is the TimePicker and child 2 the control
        // that confirms.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((TimePicker) layout.getChildAt(0)).setHour(21);
        ((TimePicker) layout.getChildAt(0)).setMinute(5);
        layout.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        // The result comes back with code 0 and no data, yet the main screen shows 21:05, so the
        // time does not come from the returned data.
        shadowOf(main).receiveResult(intent, 0, null);
        assertEquals("21:05", text(main.getWindow().getDecorView(), R.id.alarm_time));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void withoutTheStoragePermissionTheAlarmAsksAndReports() {
        start();
        // With a rationale due, tapping the icon first shows the permission explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(view(R.id.alarm_icon));
        assertEquals(main.getString(R.string.permission_request_title), dialog().getTitleView().getText().toString());
        press(DialogAction.POSITIVE);
        // The app asks with request code 2, and the denial is fed back under that same code.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission missing", toast());
    }

    @Test
    public void theSleepTimerCountsDownAndStopsPlayback() {
        startOnLocalRadio();
        // Playback starts first, so the timer has something to stop.
        playStop();
        click(view(R.id.timer_icon));
        // Two minutes to shutdown: after 61 s the display shows 120 - 61 = 59 s left and the radio
        // still plays; after another 60 s playback stops and the display resets.
        type(customView(), R.id.met_shutdown_min, "2");
        press(DialogAction.POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:59", text(main.getWindow().getDecorView(), R.id.timer_time));
        assertEquals("http://127.0.0.1:9/a", playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.settle(main);
        assertNull(playing());
        assertEquals("--:--", text(main.getWindow().getDecorView(), R.id.timer_time));
    }

    @Test
    public void cancelTheSleepTimer() {
        startOnLocalRadio();
        // The timer is set through the model, so tapping the shown time opens the cancel dialog.
        model().setShutdownMinutes(5);
        click(view(R.id.timer_time));
        press(DialogAction.POSITIVE);
        assertFalse(model().isTimerSet());
        assertEquals("--:--", text(main.getWindow().getDecorView(), R.id.timer_time));
    }

    @Test
    public void badTimerInputStartsNoTimerAndIsRecorded() {
        start();
        click(view(R.id.timer_icon));
        // Confirming with the minutes field left empty is the bad input; exactly one Crashlytics
        // log entry is expected.
        press(DialogAction.POSITIVE);
        assertFalse(model().isTimerSet());
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());
    }
}
