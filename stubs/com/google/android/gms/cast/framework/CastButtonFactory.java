package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * STAND-IN for the cast framework's button factory, which is not served here: it shows the
 * menu's cast item, which finds no devices.
 */
public class CastButtonFactory {

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        item.setVisible(true);
        return item;
    }
}
