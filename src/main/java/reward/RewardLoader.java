/*
 * Adapts the activity's RewardHelper to RewardCallback. show checks readiness, picks the callback
 * for this showing or the default, and wraps it in an AdCallback so that only the reward event is
 * forwarded.
 */
package reward;

import android.app.Activity;

import app.ads.RewardHelper;
import app.callback.AdCallback;
import app.util.LogUtils;

/**
 * The bitmap editor's rewarded videos: loads the rewarded ad through RewardHelper and passes the
 * reward of a shown video to the callback of that showing.
 */
public class RewardLoader {
    private final Activity activity;
    private final RewardHelper rewardHelper;
    private final RewardCallback defaultCallback;

    public RewardLoader(Activity activity, RewardCallback defaultCallback) {
        this.activity = activity;
        this.defaultCallback = defaultCallback;
        // The RewardHelper for this activity, fetched once when the loader is built.
        this.rewardHelper = RewardHelper.getInstance(activity);
    }

    /**
     * Shows a video for the named placement; returns false (nothing shown) when none is ready.
     */
    public boolean show(String placement, final RewardCallback callback) {
        if (!rewardHelper.isReady()) {
            // placement is used only in this log line.
            LogUtils.logInfo("RewardLoader", "no video for " + placement);
            return false;
        }
        // A null callback falls back to the default; if both are null, the reward is ignored
        // without notice.
        final RewardCallback target = callback != null ? callback : defaultCallback;
        rewardHelper.show(activity, new AdCallback() {
            @Override
            public void onRewarded() {
                if (target != null) {
                    target.onRewarded();
                }
            }
        });
        return true;
    }
}
