/*
 * Has one abstract method, so a lambda can implement it.
 */
package billing;

/**
 * Answer of an ownership or subscription check.
 */
public interface PurchaseCallback {
    void onResult(boolean purchased);
}
