package radio;

/**
 * A product of the store, with the action that starts its purchase.
 */
public class InAppProduct {
    private final String sku;
    private final PurchaseAction purchaseAction;

    public interface PurchaseAction {
        void launch(Object args);
    }

    public InAppProduct(String sku, PurchaseAction purchaseAction) {
        this.sku = sku;
        this.purchaseAction = purchaseAction;
    }

    public String getSku() {
        return sku;
    }

    public PurchaseAction getPurchaseAction() {
        return purchaseAction;
    }
}
