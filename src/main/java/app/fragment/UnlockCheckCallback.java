/*
 * Opens the artwork for "continue" once the unlock check answers. Unlocked pictures use
 * openArtwork and the rest use openArtworkDirect, followed by setAdVisible(true) for users with
 * neither ad removal nor premium.
 */
package app.fragment;

import com.bralazo.color.AppDataManager;

class UnlockCheckCallback implements ArtFragment.BooleanCallback {

    final ArtMenuListener menuListener;
    UnlockCheckCallback(ArtMenuListener artMenuListener) {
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
