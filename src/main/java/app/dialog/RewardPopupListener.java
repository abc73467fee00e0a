package app.dialog;

/**
 * RewardPopup2 listener with empty close, buy-now and remove-ads callbacks, so subclasses override
 * only the buttons they use.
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
