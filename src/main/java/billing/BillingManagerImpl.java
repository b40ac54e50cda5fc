/*
 * Serves in-app products from the Store class. querySkuDetails turns each SKU into an InAppProduct
 * whose purchase action hands the store's purchase Intent to the purchases callback.
 * handlePurchaseResult passes on the SKU of a flow that returned OK once the store reports it
 * bought. The query's results are posted to the main looper, so its callbacks run after the call
 * has returned.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callbacks.ResultCallback;
import radio.InAppProduct;
import store.Store;

public class BillingManagerImpl implements BillingManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Hands back this same object; the activity argument is not kept.
     */
    public BillingManager create(Activity activity) {
        return this;
    }

    /**
     * The store answers later on the main thread, as a remote store does; purchases only when
     * some are owned.
     */
    @Override
    public void querySkuDetails(Activity activity, List<String> skus, ResultCallback productsCallback,
                                ResultCallback purchasesCallback) {
        List<InAppProduct> products = new ArrayList<>();
        List<String> owned = new ArrayList<>();
        for (String sku : skus) {
            // The action ignores its argument and reaches the purchases callback only when
            // launched, as ProductsActivity's buy button does.
            products.add(new InAppProduct(sku,
                    args -> purchasesCallback.onResult(Store.getPurchaseIntent(activity, sku))));
            if (Store.isBought(activity, sku)) {
                owned.add(sku);
            }
        }
        handler.post(() -> {
            productsCallback.onResult(products);
            if (!owned.isEmpty()) {
                purchasesCallback.onResult(owned);
            }
        });
    }

    /**
     * Only a purchase that the store confirms is handed on.
     */
    @Override
    public void handlePurchaseResult(Activity activity, ActivityResult result,
                                     ResultCallback purchasesCallback) {
        Intent data = result.getData();
        // A missing result Intent leaves sku null, which the check below rejects.
        String sku = data == null ? null : data.getStringExtra(Store.EXTRA_SKU);
        if (result.getResultCode() == Activity.RESULT_OK && sku != null && Store.isBought(activity, sku)) {
            purchasesCallback.onResult(Collections.singletonList(sku));
        }
    }
}
