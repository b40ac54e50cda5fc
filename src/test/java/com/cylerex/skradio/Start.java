/*
 * Launches the app, prints what the main screen shows and saves a PNG of it. Host.start returns
 * the main activity and Host.settle a bitmap of its screen; the pager's current page, the alarm
 * and timer texts and the list's first laid-out rows are printed, then the bitmap is written.
 */
package com.cylerex.skradio;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher activity (mvn test -Dtest=Start), prints what the main screen
 * shows and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.start();
        Bitmap screen = Host.settle(main);
        System.out.println("Toolbar: " + main.getTitle());
        ViewPager pager = main.findViewById(R.id.radio_pager);
        // The page number is printed from 1, while the adapter's items are read by the pager's
        // 0-based index.
        System.out.println("Pager: radio " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
                + ": " + ((MainActivity.RadioPagerAdapter) pager.getAdapter()).getItems().get(pager.getCurrentItem()));
        System.out.println("Alarm: " + ((TextView) main.findViewById(R.id.alarm_time)).getText()
                + ", timer: " + ((TextView) main.findViewById(R.id.timer_time)).getText());
        RecyclerView list = main.findViewById(R.id.radios_list);
        System.out.println("Radio list (" + list.getAdapter().getItemCount() + " rows), first rows:");
        // Only rows already laid out are children, so at most 8 of them are printed even when the
        // adapter holds more.
        for (int i = 0; i < Math.min(8, list.getChildCount()); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 does not change the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
