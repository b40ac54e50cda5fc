package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.UI.ColorOptions;

/**
 * The app's stored settings: theme, stream quality and the current radio.
 */
public class AppPrefs {
    /**
     * Indexed by theme - 1: 1 ocean, 2 forest, 3 night AMOLED, 4 night LCD, 5 daylight.
     */
    private static final int[] THEMES = {R.style.AppTheme_Ocean, R.style.AppTheme_Forest,
            R.style.AppTheme_NightAmoled, R.style.AppTheme_NightLcd, R.style.AppTheme_Daylight};

    public static SharedPreferences get() {
        return MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getTheme() {
        return get().getInt("theme", 1);
    }

    public static void setTheme(int theme) {
        get().edit().putInt("theme", theme).apply();
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(THEMES[getTheme() - 1]);
    }

    /**
     * The colour resource that the current theme gives the ColorOptions name.
     */
    public static int getColorResource(String colorOption) {
        return ColorOptions.valueOf(colorOption).getColor(getTheme());
    }

    /**
     * Ocean and forest show their decoration.
     */
    public static boolean hasThemeDecoration() {
        return getTheme() <= 2;
    }

    public static boolean isHighQuality() {
        return get().getBoolean("high_quality", true);
    }

    public static void setHighQuality(boolean highQuality) {
        get().edit().putBoolean("high_quality", highQuality).apply();
    }

    public static int getCurrentRadioId() {
        return get().getInt("current_radio", 0);
    }

    public static void setCurrentRadioId(int id) {
        get().edit().putInt("current_radio", id).apply();
    }
}
