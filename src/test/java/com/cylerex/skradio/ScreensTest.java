/*
 * Walks through the secondary screens and dialogs reached from the main screen: radio info,
 * themes, the options menu and the rate prompt. Results are read from the intents the main
 * activity starts, which the tests either inspect or use to build the next activity by hand, since
 * activities are not launched from one another here. Theme purchase state is set by saving an
 * in-app preference, and the rate prompt is driven by presetting the stored start count before
 * each start().
 */
package com.cylerex.skradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.AboutActivity;
import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.Activities.ProductsActivity;
import com.cylerex.skradio.Activities.SplashActivity;
import com.cylerex.skradio.Activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import radio.InAppPreference;
import utils.AppPrefs;

public class ScreensTest extends AppTest {

    /**
     * Each info row is a view group whose second child is its caption text.
     */
    private String caption(int id) {
        return ((TextView) ((ViewGroup) customView().findViewById(id)).getChildAt(1)).getText().toString();
    }

    /**
     * Share and contact actions start a chooser, so this unwraps the intent inside it.
     */
    private Intent chosen() {
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theRadioInfoDialog() {
        start();
        click(view(R.id.info_button));
        assertEquals("Avto Radio", dialog().getTitleView().getText().toString());
        assertEquals("https://www.avtoradio.bg/", caption(R.id.sb_website));
        assertEquals("http://play.global.audio/avtoradio.opus", caption(R.id.sb_url));
        // The song row is hidden while nothing is playing.
        assertEquals(View.GONE, customView().findViewById(R.id.sb_song).getVisibility());
        // A long press on the stream URL copies it to the clipboard and shows a toast.
        customView().findViewById(R.id.sb_url).performLongClick();
        assertEquals("http://play.global.audio/avtoradio.opus", ((ClipboardManager) app.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", toast());
        click(customView().findViewById(R.id.sb_contact_us));
        assertEquals("Information about Avto Radio", chosen().getStringExtra(Intent.EXTRA_SUBJECT));
        click(customView().findViewById(R.id.sb_share));
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen to Avto Radio\n\nhttps://"));
        click(customView().findViewById(R.id.sb_website));
        Intent web = shadowOf(main).getNextStartedActivity();
        // The website intent is turned into a WebViewActivity by hand; its title is the radio's
        // name and its web view loads the site.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Avto Radio", page.getTitle());
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.avtoradio.bg/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aRadioWithoutWebsite() {
        startOn(addRadio("Local", "http://127.0.0.1:9/a", "http://127.0.0.1:9/a"));
        click(view(R.id.info_button));
        // A radio added without a website shows a placeholder and a toast instead of opening a
        // page.
        assertEquals("Not available", caption(R.id.sb_website));
        click(customView().findViewById(R.id.sb_website));
        assertEquals("This radio has no website", toast());
    }

    @Test
    public void themesNotBoughtOpenTheEnhancementsAndBoughtOnesRestart() {
        start();
        shadowOf(main).clickMenuItem(R.id.action_themes);
        // A theme that is not bought opens the products screen with that theme's key as the first
        // item.
        click(customView().findViewById(R.id.tv_forest));
        Intent products = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("green_theme", products.getStringExtra("key_first_inapp_item"));
        int ocean = ((ColorDrawable) view(R.id.t_main_toolbar).getBackground()).getColor();

        // Saving this preference marks the theme as bought, so the next choice applies it instead.
        new InAppPreference("key_inapp_green_theme", "1").save();
        shadowOf(main).clickMenuItem(R.id.action_themes);
        click(customView().findViewById(R.id.iv_forest));
        // Applying a theme moves the task back and starts the splash screen, which then starts the
        // main screen again; both steps are built by hand here.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The toolbar colour is compared to the one read before the switch to show the new theme
        // took effect.
        assertEquals(2, AppPrefs.getTheme());
        assertNotEquals(ocean, ((ColorDrawable) view(R.id.t_main_toolbar).getBackground()).getColor());
    }

    @Test
    public void theOptionsMenu() {
        start();
        int[] items = {R.id.action_like_us, R.id.action_get_pro};
        String[] pages = {"https://example.com/like-us", "https://example.com/get-pro"};
        // Each menu item must be visible and open its page with ACTION_VIEW.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).getOptionsMenu().findItem(items[i]).isVisible());
            shadowOf(main).clickMenuItem(items[i]);
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_about);
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = (TextView) ((ViewGroup) shadowOf(about).getContentView()).getChildAt(0);
        assertEquals("BG Radio\nVersion 1.0", name.getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_christmas);
        assertEquals(View.VISIBLE, view(R.id.christmas_decoration).getVisibility());
        assertEquals("Christmas mode off", shadowOf(main).getOptionsMenu().findItem(R.id.action_christmas).getTitle());
        // Restarting shows the Christmas mode is stored, not just set on the view.
        start();
        assertEquals(View.VISIBLE, view(R.id.christmas_decoration).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_christmas);
        assertEquals(View.GONE, view(R.id.christmas_decoration).getVisibility());
        main.onBackPressed();
        // Back on the main screen moves the task back instead of finishing it.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void rateMeShowsWhenDueUntilNever() {
        // The start count is preset before each start() to bring the prompt up or to show that it
        // stays away.
        AppPrefs.get().edit().putInt("starts", 4).apply();
        start();
        assertEquals("Do you like the app?", dialog().getTitleView().getText().toString());
        press(DialogAction.NEGATIVE);
        assertFalse(dialog().isShowing());
        AppPrefs.get().edit().putInt("starts", 9).apply();
        start();
        assertTrue(dialog().isShowing());
        // The neutral choice stops the prompt for good, so a later count brings no dialog.
        press(DialogAction.NEUTRAL);
        AppPrefs.get().edit().putInt("starts", 14).apply();
        start();
        assertFalse(dialog().isShowing());
    }
}
