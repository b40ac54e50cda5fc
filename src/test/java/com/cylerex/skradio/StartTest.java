/*
 * Checks the first start: only default radios exist, the main screen shows all of them, and a
 * second application onCreate does not load the defaults again.
 */
package com.cylerex.skradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cylerex.bgradio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import radio.RadioSource;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainScreenWithTheDefaultRadios() throws Exception {
        start();
        int defaults = RadioSource.loadAll().size();
        // At the first start every radio is a default one, so no own radios exist yet.
        assertEquals(RadioSource.loadNotOwn().size(), defaults);
        assertEquals("BG Radio", main.getTitle());
        assertEquals(defaults, ((androidx.viewpager.widget.ViewPager) view(R.id.radio_pager)).getAdapter().getCount());
        assertEquals("Avto Radio", pagerRadio().getName());
        assertNotNull(row("Avto Radio"));
    }

    @Test
    public void theDefaultsAreLoadedOnTheFirstRunOnly() {
        int defaults = RadioSource.loadAll().size();
        // Running onCreate a second time must leave the number of radios unchanged.
        app.onCreate();
        assertEquals(defaults, RadioSource.loadAll().size());
    }
}
