/*
 * Lists the enhancement SKUs as buttons. The billing manager sends products to showProducts and
 * purchases to onPurchases. A purchase Intent goes out through the activity-result launcher, whose
 * result returns to the billing manager and, once confirmed, to onPurchases. Bought SKUs are
 * stored as InAppPreference key_inapp_<sku> set to "1", which showProducts reads to disable their
 * buttons.
 */
package com.cylerex.skradio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.cylerex.bgradio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingManager;
import billing.BillingManagerImpl;
import radio.InAppPreference;
import radio.InAppProduct;
import utils.AppPrefs;
import utils.ViewUtils;

/**
 * The enhancements: each product with its bought state and a buy action; the key_first_inapp_item
 * extra puts that product first.
 */
public class ProductsActivity extends AppCompatActivity {
    /**
     * Created with the activity object at construction, before onCreate runs; create returns the
     * same instance.
     */
    private final BillingManager billingManager = new BillingManagerImpl().create(this);
    private ActivityResultLauncher<Intent> purchaseLauncher;
    private LinearLayout productsList;
    /**
     * Starts empty so that showProducts can iterate it before any product list has arrived.
     */
    private List<?> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.enhancements);
        productsList = ViewUtils.setContentViews(this);
        // Registered in onCreate, before the activity is started, as the activity-result API
        // requires.
        purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> billingManager.handlePurchaseResult(this, result, this::onPurchases));
        List<String> skus = new ArrayList<>(Arrays.asList("ads_removal", "green_theme", "black_theme", "light_theme"));
        String first = getIntent().getStringExtra(getString(R.string.key_first_inapp_item));
        // remove returns false for a null or unknown extra, which keeps the default order; e.g.
        // black_theme gives black_theme, ads_removal, green_theme, light_theme.
        if (skus.remove(first)) {
            skus.add(0, first);
        }
        billingManager.querySkuDetails(this, skus, this::showProducts, this::onPurchases);
    }

    private void showProducts(Object result) {
        products = (List<?>) result;
        productsList.removeAllViews();
        for (Object item : products) {
            InAppProduct product = (InAppProduct) item;
            boolean bought = "1".equals(new InAppPreference("key_inapp_" + product.getSku()).getValue());
            Button button = new Button(this);
            button.setText(bought ? product.getSku() + " (" + getString(R.string.bought) + ")" : product.getSku());
            button.setEnabled(!bought);
            button.setOnClickListener(view -> product.getPurchaseAction().launch(null));
            productsList.addView(button);
        }
    }

    /**
     * A purchase flow to launch, or the bought SKUs to store.
     */
    private void onPurchases(Object result) {
        if (result instanceof Intent) {
            purchaseLauncher.launch((Intent) result);
        } else {
            for (Object sku : (List<?>) result) {
                new InAppPreference("key_inapp_" + sku, "1").save();
            }
            // Redraws the current products so that the new bought states show.
            showProducts(products);
        }
    }
}
