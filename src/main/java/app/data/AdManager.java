/*
 * Counts fills and offers reward bubbles: each call to onColorFilled adds one fill, and the
 * listener set through setOnADBubbleListener receives the reward.
 */
package app.data;

/**
 * Counts the regions the user fills in the bitmap editor and, after every FILLS_PER_BUBBLE of
 * them, offers a reward bubble of BUBBLE_REWARD hints to the listener.
 */
public class AdManager {
    public static final int FILLS_PER_BUBBLE = 20;
    public static final int BUBBLE_REWARD = 2;

    public interface OnADBubbleListener {
        void onBubbleClick(int count);

        void onBubbleReward(int count);
    }

    private OnADBubbleListener listener;
    private int fills;

    public void setOnADBubbleListener(OnADBubbleListener listener) {
        this.listener = listener;
    }

    public void onColorFilled() {
        fills++;
        // The 20th, 40th, 60th fill and so on each offer 2 hints; fills still count while no
        // listener is set, and a bubble missed then is never delivered later.
        if (fills % FILLS_PER_BUBBLE == 0 && listener != null) {
            listener.onBubbleReward(BUBBLE_REWARD);
        }
    }

    public void destroy() {
        listener = null;
    }
}
