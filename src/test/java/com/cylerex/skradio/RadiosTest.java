/*
 * Covers the radio list, pager, favourites and own radios through the main screen, reading back
 * what was stored through RadioSource. Tests act on views (search rows, arrows, the like button,
 * dialogs) then settle the main thread and compare the pager, the model, the service's radio id
 * and the saved radios. byName reloads every radio on each call, so it always sees what was last
 * saved, and its null result is how a deleted or renamed radio is detected. The favourites cases
 * depend on order: liking makes the slider show only favourites, and unliking the last one brings
 * all radios back.
 */
package com.cylerex.skradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.cylerex.bgradio.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import radio.RadioSource;

public class RadiosTest extends AppTest {

    /**
     * Reads all radios anew and returns the first with exactly this name, or null when none has
     * it.
     */
    private static RadioSource byName(String name) {
        for (RadioSource radio : RadioSource.loadAll()) {
            if (radio.getName().equals(name)) {
                return radio;
            }
        }
        return null;
    }

    /**
     * Maps radios to their names in list order, so order-sensitive assertions can compare plain
     * strings.
     */
    private static List<String> names(List<RadioSource> radios) {
        List<String> names = new ArrayList<>();
        radios.forEach(radio -> names.add(radio.getName()));
        return names;
    }

    @Test
    public void pickingARadioFromTheListMakesItCurrent() throws Exception {
        start();
        SlidingUpPanelLayout panel = view(R.id.sliding_panel);
        // The panel is expanded first so the collapse after picking a row is a real change.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Host.settle(main);
        // searchRow types the query and returns the row with the given name, which is then
        // clicked.
        click(searchRow("jazz", "Jazz FM"));
        Host.settle(main);
        assertEquals("Jazz FM", pagerRadio().getName());
        // The service and the pager must agree on the picked radio, checked by id.
        assertEquals(byName("Jazz FM").getId(), serviceRadioId());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void arrowsAndSwipesChangeTheCurrentRadio() throws Exception {
        start();
        ViewPager pager = view(R.id.radio_pager);
        // On the first page there is no radio to the left, so that arrow is hidden.
        assertEquals(View.INVISIBLE, view(R.id.left_arrow).getVisibility());
        click(view(R.id.right_arrow));
        Host.settle(main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.left_arrow).getVisibility());
        assertEquals(pagerRadio().getId(), serviceRadioId());
        // Swiping straight to the last page hides the right arrow and must still update the model
        // and the service.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Host.settle(main);
        assertEquals(View.INVISIBLE, view(R.id.right_arrow).getVisibility());
        assertEquals(pagerRadio(), model().getCurrentRadio().getValue());
        assertEquals(pagerRadio().getId(), serviceRadioId());
    }

    @Test
    public void searchFiltersOnEveryKeystrokeIgnoringAccentsAndClears() throws Exception {
        start();
        // "ÁVTO" finds "Avto Radio", so the filter ignores both case and accents.
        assertNotNull(searchRow("ÁVTO", "Avto Radio"));
        // The filter runs on each keystroke, so rows that do not match are gone at once.
        assertNull(row("BG Radio"));
        assertEquals(View.VISIBLE, view(R.id.clear_search_button).getVisibility());
        assertNotNull(searchRow("z-r", "Z-ROCK 2"));
        assertNull(row("Avto Radio"));
        click(view(R.id.clear_search_button));
        // The list refills after the clear, so the test waits for the row rather than checking at
        // once.
        waitFor(() -> row("Avto Radio") != null);
        assertEquals("", ((EditText) view(R.id.search_input)).getText().toString());
        assertEquals(View.GONE, view(R.id.clear_search_button).getVisibility());
        assertNotNull(row("Avto Radio"));
    }

    @Test
    public void likeAndUnlikeTheCurrentRadio() throws Exception {
        start();
        click(view(R.id.like_button));
        Host.settle(main);
        assertTrue(byName("Avto Radio").isFavourite());
        assertEquals("Avto Radio added to favourites", toast());
        // Once a favourite exists, the slider holds only favourites.
        assertEquals(List.of("Avto Radio"), names(model().getSliderRadios()));
        // Row 1 is the first row under the list's first header, which is the favourites section
        // while one exists.
        assertEquals("Avto Radio", text(((RecyclerView) view(R.id.radios_list)).getChildAt(1), android.R.id.text1));
        click(view(R.id.like_button));
        Host.settle(main);
        assertFalse(byName("Avto Radio").isFavourite());
        // With no favourites left, row 1 is the own-radios header instead.
        assertEquals("Own radios", text(((RecyclerView) view(R.id.radios_list)).getChildAt(1), android.R.id.text1));
        // Unliking the only favourite puts every radio back in the slider.
        assertEquals(RadioSource.loadAll().size(), model().getSliderRadios().size());
    }

    @Test
    public void aRadioPickedAgainAfterUnlikeCanBeLikedAgain() throws Exception {
        start();
        click(searchRow("vitosha", "Radio Vitosha"));
        click(view(R.id.like_button));
        click(view(R.id.like_button));
        click(view(R.id.clear_search_button));
        click(searchRow("melody", "Radio Melody"));
        click(view(R.id.clear_search_button));
        click(searchRow("vitosha", "Radio Vitosha"));
        click(view(R.id.like_button));
        Host.settle(main);
        assertTrue(byName("Radio Vitosha").isFavourite());
        assertEquals(List.of("Radio Vitosha"), names(model().getSliderRadios()));
        assertEquals("Radio Vitosha", pagerRadio().getName());
        assertEquals("Radio Vitosha", text(((RecyclerView) view(R.id.radios_list)).getChildAt(1), android.R.id.text1));
    }

    @Test
    public void reorderTheFavouritesInTheDialog() throws Exception {
        // The three favourites are stored before the screen starts so the dialog lists them as
        // saved.
        for (String name : List.of("Jazz FM", "Radio 1", "Z-ROCK")) {
            byName(name).setFavourite(true);
        }
        start();
        row("Favourites (long press to reorder)").performLongClick();
        RecyclerView list = (RecyclerView) dialog().getCustomView();
        // The dialog's list fills after it shows, so the test waits for all three rows.
        waitFor(() -> list.getChildCount() == 3);
        // ItemTouchHelper is itself an item decoration, and its callback is read from the private
        // mCallback field to drive a drag.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving position 2 to 0 turns Jazz FM, Radio 1, Z-ROCK into Z-ROCK, Jazz FM, Radio 1.
        drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
        press(DialogAction.POSITIVE);
        List<RadioSource> favourites = RadioSource.loadFavourites();
        assertEquals(List.of("Z-ROCK", "Jazz FM", "Radio 1"), names(favourites));
        // Saved orders count from 1, so the third favourite has order 3.
        assertEquals(3, favourites.get(2).getFavouriteOrder());
        byName("Avto Radio").setFavourite(true);
        // A favourite added after the reorder goes after the ordered ones once the screen
        // restarts.
        start();
        assertEquals(List.of("Z-ROCK", "Jazz FM", "Radio 1", "Avto Radio"), names(model().getSliderRadios()));
    }

    @Test
    public void addEditAndDeleteAnOwnRadio() throws Exception {
        start();
        click(row("Add own radio"));
        // Pressing OK with both fields empty leaves the dialog open and marks each as required.
        press(DialogAction.POSITIVE);
        assertEquals("This field is required", ((EditText) customView().findViewById(R.id.met_radio_name)).getError());
        assertEquals("This field is required", ((EditText) customView().findViewById(R.id.met_url)).getError());
        type(customView(), R.id.met_radio_name, "bg radio");
        type(customView(), R.id.met_url, "http://127.0.0.1:9/mine");
        // The URL is now filled, so this press fails only on the name.
        press(DialogAction.POSITIVE);
        assertEquals("A radio with this name already exists", ((EditText) customView().findViewById(R.id.met_radio_name)).getError());
        type(customView(), R.id.met_radio_name, "My Radio");
        press(DialogAction.POSITIVE);
        assertFalse(dialog().isShowing());
        assertEquals("My Radio added", toast());
        assertTrue(byName("My Radio").isOwn());
        waitFor(() -> row("My Radio") != null);
        click(row("My Radio"));
        assertEquals("My Radio", text(customView(), R.id.met_radio_name));
        type(customView(), R.id.met_radio_name, "Our Radio");
        type(customView(), R.id.met_url, "http://127.0.0.1:9/ours");
        press(DialogAction.POSITIVE);
        assertEquals("Our Radio saved", toast());
        assertEquals("http://127.0.0.1:9/ours", byName("Our Radio").getUrlHq());
        // Editing renames the same radio rather than adding one, so the old name is gone.
        assertNull(byName("My Radio"));
        waitFor(() -> row("Our Radio") != null);
        click(row("Our Radio"));
        // The neutral button deletes the open radio.
        press(DialogAction.NEUTRAL);
        assertEquals("Our Radio deleted", toast());
        assertNull(byName("Our Radio"));
    }

    @Test
    public void suggestARadio() throws Exception {
        start();
        // "zzz" matches no radio, which leaves the suggest row to click.
        click(searchRow("zzz", "Suggest a radio"));
        type(customView(), R.id.met_radio_name, "jaz fm");
        click(customView().findViewById(R.id.b_next));
        assertEquals(View.VISIBLE, customView().findViewById(R.id.ll_suggest_question).getVisibility());
        // "jaz fm" is close enough to Jazz FM for the dialog to ask about it.
        assertEquals("Did you mean Jazz FM?", text(customView(), R.id.tv_did_you_mean));
        click(customView().findViewById(R.id.b_yes));
        Host.settle(main);
        assertEquals("Jazz FM", pagerRadio().getName());
        assertEquals("Radio selected", toast());

        click(searchRow("zzz", "Suggest a radio"));
        type(customView(), R.id.met_radio_name, "jaz fm");
        click(customView().findViewById(R.id.b_next));
        click(customView().findViewById(R.id.b_no));
        assertEquals(View.VISIBLE, customView().findViewById(R.id.ll_suggest_website).getVisibility());
        click(customView().findViewById(R.id.b_finish));
        // The email intent is wrapped in a chooser, so the real one is taken from EXTRA_INTENT.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Radio suggestion", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // An empty website is sent as "-".
        assertEquals("Radio: jaz fm\nWebsite: -", email.getStringExtra(Intent.EXTRA_TEXT));

        click(searchRow("zzz", "Suggest a radio"));
        type(customView(), R.id.met_radio_name, "Unheard Of");
        click(customView().findViewById(R.id.b_next));
        // A name close to no radio skips the question and goes straight to the website step.
        assertEquals(View.GONE, customView().findViewById(R.id.ll_suggest_question).getVisibility());
        assertEquals(View.VISIBLE, customView().findViewById(R.id.ll_suggest_website).getVisibility());
    }

    @Test
    public void aSimilarNameIsWithinTheGivenDistance() {
        start();
        // "Jazz FM123" is three insertions away from "Jazz FM", so a limit of 3 still matches it
        // while four extra characters do not: the limit is inclusive.
        assertEquals("Jazz FM", model().findSimilarRadio("Jazz FM123", 3).getName());
        assertNull(model().findSimilarRadio("Jazz FM1234", 3));
    }
}
