/*
 * Every event method hands on to one or more empty methods, so an event reaches a subclass
 * whichever of those names it overrides; onClicked alone forwards nothing.
 */
package app.callback;

/**
 * Ad event sink with empty methods, so callers override only what they need. The ad helpers call
 * onLoaded, onHidden, onClicked, onDisplayFailed and onRewarded; by default these pass the event on
 * to the names the screens override.
 */
public class AdCallback {

    public void onLoaded() {
        onAdLoaded();
    }

    /**
     * Calls all three close names in this order; a subclass that overrides onHidden itself without
     * calling super stops all three.
     */
    public void onHidden() {
        onAdClosed();
        onClosed();
        onAdDismissed();
    }

    public void onClicked() {
    }

    public void onDisplayFailed() {
        onAdFailed();
    }

    public void onRewarded() {
        onReward();
        onAdReady();
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onClosed() {
    }

    public void onAdDismissed() {
    }

    public void onAdFailed() {
    }

    public void onReward() {
    }

    public void onAdReady() {
    }
}
