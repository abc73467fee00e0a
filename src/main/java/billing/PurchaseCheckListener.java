package billing;

/**
 * Answer of an ownership check; the same shape as PurchaseCallback.
 */
public interface PurchaseCheckListener extends PurchaseCallback {
}
