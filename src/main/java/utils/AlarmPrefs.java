package utils;

/**
 * The stored alarm: its time as "HH:mm" and the radio it starts.
 */
public class AlarmPrefs {

    /**
     * The alarm time as "HH:mm", or null when no alarm is set.
     */
    public static String getAlarmTime() {
        return AppPrefs.get().getString("alarm_time", null);
    }

    public static int getRadioSourceId() {
        return AppPrefs.get().getInt("alarm_radio", 0);
    }

    public static void setAlarm(String time, int radioSourceId) {
        AppPrefs.get().edit().putString("alarm_time", time).putInt("alarm_radio", radioSourceId).apply();
    }

    public static void clear() {
        AppPrefs.get().edit().remove("alarm_time").remove("alarm_radio").apply();
    }
}
