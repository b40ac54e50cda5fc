/*
 * Runs the ads flow end to end on the main screen under Robolectric: the first-start consent
 * dialog and its privacy page, the banner's personalisation, and buying ad removal and themes
 * through the store's purchase screen. Most tests begin with Host.start() without answering
 * consent, so the consent dialog is the latest dialog and customView() reads its views.
 * buyInTheStore feeds the store screen's result back to the activity that launched it, so the app
 * reacts as it would after a real purchase.
 */
package com.cylerex.skradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.ProductsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import adnetwork.AdBanner;
import consent.ConsentManager;
import store.PurchaseActivity;
import store.Store;

public class AdsTest extends AppTest {

    /**
     * The banner is the first child the app places in the ad container.
     */
    private AdBanner banner() {
        return (AdBanner) ((ViewGroup) view(R.id.ad_container)).getChildAt(0);
    }

    /**
     * Runs the store's purchase screen on the launched flow and hands its answer back.
     */
    private void buyInTheStore(Activity buyer) {
        // Takes the intent the buyer launched for a result, runs PurchaseActivity on it, and
        // returns that screen's result code and data to the buyer as the system would.
        Intent flow = shadowOf(buyer).getNextStartedActivityForResult().intent;
        ActivityController<PurchaseActivity> store = Robolectric.buildActivity(PurchaseActivity.class, flow).setup();
        shadowOf(buyer).receiveResult(flow, shadowOf(store.get()).getResultCode(), shadowOf(store.get()).getResultIntent());
        // Settling lets the main screen handle the result and redraw before the checks.
        Host.settle(main);
    }

    @Test
    public void theFirstStartAsksForConsentOnceAndTheBannerFollows() {
        main = Host.start();
        assertEquals(View.VISIBLE, customView().findViewById(R.id.ll_consent).getVisibility());
        click(customView().findViewById(R.id.b_action_personalized));
        assertFalse(dialog().isShowing());
        assertTrue(new ConsentManager().hasConsent(app));
        assertTrue(banner().isPersonalised());
        // A second start shows the stored answer is reused: no dialog opens and the banner stays
        // personalised.
        main = Host.start();
        assertFalse(dialog().isShowing());
        assertTrue(banner().isPersonalised());
    }

    @Test
    public void declinedConsentShowsAdsThatAreNotPersonalised() {
        main = Host.start();
        click(customView().findViewById(R.id.tv_action_non_personalized));
        assertFalse(new ConsentManager().hasConsent(app));
        assertFalse(banner().isPersonalised());
    }

    @Test
    public void thePrivacyPageAndThePartners() {
        main = Host.start();
        click(customView().findViewById(R.id.tv_privacy_and_security));
        assertEquals(View.VISIBLE, customView().findViewById(R.id.ll_privacy).getVisibility());
        assertEquals(2, ((RecyclerView) customView().findViewById(R.id.rv_partners)).getAdapter().getItemCount());
        click(customView().findViewById(R.id.tv_data_usage));
        assertEquals("https://example.com/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());
        click(customView().findViewById(R.id.tv_back));
        assertEquals(View.VISIBLE, customView().findViewById(R.id.ll_consent).getVisibility());
    }

    @Test
    public void removingAdsIsLeftUnpaidByTheStore() {
        main = Host.start();
        click(customView().findViewById(R.id.b_action_remove_ads));
        // No product is marked bought here, so the store completes nothing: the container stays
        // visible and the model still wants ads.
        buyInTheStore(main);
        assertEquals(View.VISIBLE, view(R.id.ad_container).getVisibility());
        assertTrue(model().displayAds());
    }

    @Test
    public void aPurchaseMarkedBoughtHidesTheAdsAndUnlocksATheme() {
        main = Host.start();
        // Marking the product bought before the flow makes the store report it as paid.
        Store.markBought(app, "ads_removal");
        click(customView().findViewById(R.id.b_action_remove_ads));
        buyInTheStore(main);
        assertEquals(View.GONE, view(R.id.ad_container).getVisibility());
        assertFalse(dialog().isShowing());

        Store.markBought(app, "green_theme");
        shadowOf(main).clickMenuItem(R.id.action_enhancements);
        // ProductsActivity is built from the intent the menu started and then idled, so its work
        // runs before the themes dialog opens and shows the green_theme purchase as the Forest
        // entry.
        Robolectric.buildActivity(ProductsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.idle();
        shadowOf(main).clickMenuItem(R.id.action_themes);
        assertEquals("Forest", text(customView(), R.id.tv_forest));
    }

    @Test
    public void theEnhancementsListTheProductsWithTheChosenFirst() {
        start();
        // The extra names the product that should be listed first.
        Intent intent = new Intent(app, ProductsActivity.class).putExtra("key_first_inapp_item", "light_theme");
        Activity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        Host.idle();
        ViewGroup list = (ViewGroup) shadowOf(products).getContentView();
        // The content view holds one button per product, with the chosen product at index 0.
        assertEquals(4, list.getChildCount());
        assertEquals("light_theme", ((Button) list.getChildAt(0)).getText().toString());
        // Clicking a product button starts PurchaseActivity for a result.
        list.getChildAt(0).performClick();
        Host.idle();
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(products).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
