package reward;

/**
 * Result of a rewarded video shown for the bitmap editor; by default nothing happens.
 */
public abstract class RewardCallback {
    /** The user earned the reward. */
    public void onRewarded() {
    }
}
