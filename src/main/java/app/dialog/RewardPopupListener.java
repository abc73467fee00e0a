/*
 * Adapter for reward popup callbacks: close, buy-now and remove-ads events are ignored unless a
 * subclass overrides them.
 */
package app.dialog;

/**
 * Empty implementations, so subclasses override only the purchase callbacks they need.
 */
public abstract class RewardPopupListener implements RewardPopup2.RewardPopupListener {
    @Override
    public void onClose() {
    }

    @Override
    public void onBuyNow() {
    }

    @Override
    public void onRemoveAds() {
    }
}
