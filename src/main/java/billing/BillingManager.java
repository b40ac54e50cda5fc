package billing;

import android.app.Activity;

import androidx.activity.result.ActivityResult;

import java.util.List;

import callbacks.ResultCallback;

/**
 * The store's in-app purchases. Products go to the products callback as InAppProducts; the
 * purchases callback gets the bought SKUs as a List of String, or the Intent of a purchase flow
 * to launch, whose result comes back to handlePurchaseResult.
 */
public interface BillingManager {
    void querySkuDetails(Activity activity, List<String> skus, ResultCallback productsCallback,
                         ResultCallback purchasesCallback);

    void handlePurchaseResult(Activity activity, ActivityResult result, ResultCallback purchasesCallback);
}
