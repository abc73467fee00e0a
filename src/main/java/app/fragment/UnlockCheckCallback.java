package app.fragment;

import com.bralazo.color.AppDataManager;

/**
 * Used by Continue. Unlocked pictures open through the free-collection entry. Otherwise the
 * picture opens directly, and setAdVisible(true) is also called for users without ad removal or
 * premium.
 */
class UnlockCheckCallback implements ArtFragment.BooleanCallback {

    final ArtMenuListener menuListener;
    UnlockCheckCallback(ArtMenuListener artMenuListener) {
        super();
        menuListener = artMenuListener;
    }

    @Override
    public void onResult(boolean isOK) {
        if (isOK) {
            ArtMenuListener menuListener = this.menuListener;
            menuListener.itemListener.fragment.openArtwork(this.menuListener.info);
        } else {
            if (!AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isPremium()) {
                ArtMenuListener menuListener = this.menuListener;
                menuListener.itemListener.fragment.openArtworkDirect(this.menuListener.info);
                AppDataManager.getInstance().setAdVisible(true);
            } else {
                ArtMenuListener menuListener = this.menuListener;
                menuListener.itemListener.fragment.openArtworkDirect(this.menuListener.info);
            }
        }
    }
}
