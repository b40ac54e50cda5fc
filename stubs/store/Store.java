package store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * STAND-IN for the app store's billing service, which is not served here. It sells nothing:
 * every purchase flow answers unpaid, and only a test's own call to markBought owns a product.
 */
public class Store {
    public static final String EXTRA_SKU = "sku";

    private static SharedPreferences owned(Context context) {
        return context.getSharedPreferences("store_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * For tests only.
     */
    public static void markBought(Context context, String sku) {
        owned(context).edit().putBoolean(sku, true).apply();
    }

    public static boolean isBought(Context context, String sku) {
        return owned(context).getBoolean(sku, false);
    }

    public static Intent getPurchaseIntent(Context context, String sku) {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
    }
}
