/*
 * Hides the soft keyboard for an activity's window, and shows it for an EditText after a short
 * delay; both go through InputMethodManager.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public abstract class KeyboardUtils {

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus; flag
     * 0 sets no special hide conditions.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0
            );
        }
    }

    /**
     * Waits 200 ms on a one-shot Timer thread, then switches to the UI thread, because focus and
     * the keyboard may only be changed there. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void showKeyboardDelayed(Context context, EditText editText) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One run is all the timer is for; cancelling ends its thread.
                timer.cancel();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                });
            }
        }, 200);
    }

}
