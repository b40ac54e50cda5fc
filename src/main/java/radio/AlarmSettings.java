/*
 * Turns an hour, a minute and a radio id into a daily repeating alarm. save stores the time and
 * radio in AlarmPrefs, then schedules a wake-up PendingIntent that starts MusicService with
 * ACTION_ALARM. cancel clears the stored alarm and cancels that same PendingIntent. It can do so
 * because getAlarmIntent builds an equal intent with the same request code each time.
 */
package radio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.Services.MusicService;

import java.util.Calendar;
import java.util.Locale;

import utils.AlarmPrefs;

/**
 * A radio alarm: every day at its time, MusicService starts playing its radio.
 */
public class AlarmSettings {
    private final int hour;
    private final int minute;
    private final int radioSourceId;

    public AlarmSettings(int hour, int minute, int radioSourceId) {
        this.hour = hour;
        this.minute = minute;
        this.radioSourceId = radioSourceId;
    }

    /**
     * The stored alarm time as "HH:mm", or null when none is set.
     */
    public static String getAlarmLabel() {
        return AlarmPrefs.getAlarmTime();
    }

    public String getConfirmationMessage(Context context) {
        return context.getString(R.string.alarm_confirmation, getTime());
    }

    private String getTime() {
        // Zero-pads both parts, so 7 and 5 give "07:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Stores the alarm and schedules it from the next time the clock shows it.
     */
    public void save(Context context) {
        AlarmPrefs.setAlarm(getTime(), radioSourceId);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // An alarm time that has already passed today, or is exactly now, moves to tomorrow. At
        // 08:30, a 07:00 alarm first fires at 07:00 the next day.
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP wakes the device at that wall-clock time, and INTERVAL_DAY repeats it every
        // day after.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getAlarmIntent(context));
    }

    public static void cancel(Context context) {
        AlarmPrefs.clear();
        getAlarmManager(context).cancel(getAlarmIntent(context));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, MusicService.class).setAction(MusicService.ACTION_ALARM);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse a single PendingIntent for all alarms, so a
        // new save replaces the old schedule and cancel finds it.
        return PendingIntent.getForegroundService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
