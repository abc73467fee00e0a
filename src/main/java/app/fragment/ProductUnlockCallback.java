/*
 * Opens the artwork after a restart once the unlock check answers. Unlocked pictures go through
 * openArtwork and the others through openArtworkDirect, and users with neither ad removal nor
 * premium then also get setAdVisible(true).
 */
package app.fragment;

import com.bralazo.color.AppDataManager;

class ProductUnlockCallback implements ArtFragment.BooleanCallback {

    final ArtMenuListener menuListener;
    ProductUnlockCallback(ArtMenuListener artMenuListener) {
        menuListener = artMenuListener;
    }

    @Override
    public void onResult(boolean isOK) {
        if (isOK) {
            menuListener.itemListener.fragment.openArtwork(menuListener.info);
        } else {
            if (!AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isPremium()) {
                menuListener.itemListener.fragment.openArtworkDirect(menuListener.info);
                AppDataManager.getInstance().setAdVisible(true);
            } else {
                menuListener.itemListener.fragment.openArtworkDirect(menuListener.info);
            }
        }
    }
}
