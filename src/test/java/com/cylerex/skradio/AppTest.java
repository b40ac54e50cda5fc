/*
 * Base for the app's Robolectric tests. Before each test it takes the Application; tests then
 * start the main screen through Host and use these helpers to click views, answer the latest
 * MaterialDialog, read toasts and texts, add radios to the database, and ask MusicService's player
 * what it plays. Each click advances the main looper by 20 ms so posted work runs, while list
 * searches poll until the RecyclerView has redrawn.
 */
package com.cylerex.skradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.ViewModel.RadioViewModel;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import consent.ConsentManager;
import radio.RadioSource;
import utils.AppPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does and drives the main screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected MainActivity main;

    @Before
    public void setUpApplication() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * With the ads consent already answered, so no consent dialog covers the screen.
     */
    protected MainActivity start() {
        // Storing a declined answer before the start counts as answered, so the ads that follow
        // are not personalised.
        new ConsentManager().setConsent(app, false);
        main = Host.start();
        return main;
    }

    protected static RadioSource addRadio(String name, String urlLq, String urlHq) {
        RadioSource radio = new RadioSource(name, urlLq, urlHq, "");
        // The radio goes into the database before any start, so the main screen can find it.
        MyApplication.getDatabase().insertAll(Collections.singletonList(radio));
        return radio;
    }

    protected void startOn(RadioSource radio) {
        // The current radio id is stored before starting, so the main screen opens on this radio.
        AppPrefs.setCurrentRadioId(radio.getId());
        start();
    }

    protected static String playing() {
        // Reads the service's private player field by reflection; a null player or one not playing
        // both give null, otherwise the shadow's data source gives the URL.
        MediaPlayer player = ReflectionHelpers.getField(Host.service.get(), "player");
        return player == null || !player.isPlaying() ? null : ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }

    protected void playStop() {
        click(view(R.id.play_stop_button));
        Host.settle(main);
    }

    protected <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times, each with 5 ms of real sleep and 20 ms of looper time, then
        // returns without failing, so callers must check what they waited for.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void click(View view) {
        view.performClick();
        // Advancing the looper by 20 ms runs the click's posted work and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected static MaterialDialog dialog() {
        // Only the latest dialog is reachable, so tests act on whichever dialog opened last.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(DialogAction action) {
        click(dialog().getActionButton(action));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected RadioSource pagerRadio() {
        ViewPager pager = view(R.id.radio_pager);
        // The pager adapter's item list is indexed by the current page.
        return ((MainActivity.RadioPagerAdapter) pager.getAdapter()).getItems().get(pager.getCurrentItem());
    }

    /**
     * Types the text into the search and returns the first list row that shows it.
     */
    protected TextView searchRow(String search, String row) throws InterruptedException {
        RecyclerView list = view(R.id.radios_list);
        TextView input = view(R.id.search_input);
        // When the input already holds the search, before is -1, which no count equals, so no
        // change is awaited; otherwise the wait needs the row count to differ from its value
        // before typing.
        int before = search.equals(input.getText().toString()) ? -1 : list.getAdapter().getItemCount();
        input.setText(search);
        TextView[] found = {null};
        // The row is looked up only once layout has finished, and found[0] carries it out of the
        // lambda; it stays null if the wait runs out.
        waitFor(() -> list.getAdapter().getItemCount() != before && !list.isLayoutRequested()
                && (found[0] = row(row)) != null);
        return found[0];
    }

    protected TextView row(String text) {
        RecyclerView list = view(R.id.radios_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows attached as children are searched, so a row scrolled out of view is not
            // found.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The radio that MusicService's session has made current.
     */
    protected int serviceRadioId() {
        // The session's media id is the radio id as text, so "5" gives 5.
        return Integer.parseInt(new MediaControllerCompat(app, Host.service.get().getSessionToken())
                .getMetadata().getDescription().getMediaId());
    }

    protected RadioViewModel model() {
        // The provider returns the view model scoped to main, the same instance the activity gets.
        return new ViewModelProvider(main).get(RadioViewModel.class);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static ViewGroup customView() {
        // The latest dialog's custom view, such as the consent or timer layout.
        return (ViewGroup) dialog().getCustomView();
    }
}
