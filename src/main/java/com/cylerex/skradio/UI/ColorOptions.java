package com.cylerex.skradio.UI;

import com.cylerex.bgradio.R;

/**
 * The named colours of the themes, each given per theme in AppPrefs' order.
 */
public enum ColorOptions {
    primary_regular_color(R.color.ocean_primary, R.color.forest_primary, R.color.amoled_primary,
            R.color.lcd_primary, R.color.daylight_primary),
    main_foreground_color(R.color.ocean_foreground, R.color.forest_foreground,
            R.color.amoled_foreground, R.color.lcd_foreground, R.color.daylight_foreground);

    private final int[] colors;

    ColorOptions(int... colors) {
        this.colors = colors;
    }

    public int getColor(int theme) {
        return colors[theme - 1];
    }
}
