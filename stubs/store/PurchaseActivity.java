package store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN for the store's purchase screen: it takes no payment, so it answers RESULT_CANCELED
 * unless a test has marked the product bought.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(Store.EXTRA_SKU);
        setResult(Store.isBought(this, sku) ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(Store.EXTRA_SKU, sku));
        finish();
    }
}
