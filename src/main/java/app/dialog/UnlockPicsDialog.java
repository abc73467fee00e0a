/*
 * Shows a dialog with the low price from AppDataManager and an unlock button that reports onUnlock
 * and then dismisses; a close button and a five-second CountDownTimer also dismiss it. The dismiss
 * listener cancels the timer and clears the field, so however the dialog is closed, the timer
 * can't call dismiss again afterwards.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.bralazo.color.AppDataManager;
import com.qybteck.color.by.number.paint.R;

public class UnlockPicsDialog extends Dialog {

    private Activity activity;
    private TextView priceView;
    /**
     * Created in onCreate and set back to null when the dialog is dismissed.
     */
    private CountDownTimer timer;

    /**
     * Package-private and optional; when null, the unlock button only dismisses.
     */
    UnlockListener unlockListener;

    public UnlockPicsDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_pics);

        priceView = findViewById(R.id.price);
        priceView.setText(AppDataManager.PRICE_LOW);

        findViewById(R.id.bt_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (unlockListener != null) unlockListener.onUnlock();
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 5 秒后自动关闭
         timer = new CountDownTimer(5 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Only onFinish does any work; with the interval equal to the total duration,
                // onTick is left empty.
                dismiss();
            }
        }.start();
        // Dialog keeps a single dismiss listener, so this one replaces any set before the first
        // show, and setting another later would stop the timer from being cancelled.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    public void setOnPurchaseUnlockPicsListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public interface UnlockListener {
        public void onUnlock();
    }
}
