/*
 * Shows a full-screen PopupWindow over the activity's decor view and reports taps to a
 * RewardListener. The popup has a title, an item name, an optional action button and a tappable
 * tip line. showRewardDialog records whether the action is a video action and passes that flag
 * back in onActionClick and onTipClick. showTipDialog reuses the same layout without the action
 * button and leaves the flag unchanged. popup refers to the most recently shown window, and
 * dismiss and onClick act on that one.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qybteck.color.by.number.paint.R;

import androidx.core.content.ContextCompat;
import app.util.DensityUtil;

public class RewardPopup implements View.OnClickListener {

    private final Activity activity;
    private RewardListener listener;
    private PopupWindow popup;
    /**
     * Only showRewardDialog sets this. showTipDialog's tip callback reports the value stored by
     * the last showRewardDialog call, or false if there was none.
     */
    private boolean showVideoAction;

    public RewardPopup(Activity activity) {
        this.activity = activity;
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void showRewardDialog(String dialogTitle, String itemTitle, String actionButtonText, String bottomTipText, boolean showVideoAction) {
        this.showVideoAction = showVideoAction;
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_edit, null);
        View ivClose = root.findViewById(R.id.close);
        TextView title = root.findViewById(R.id.title);
        TextView name = root.findViewById(R.id.name);
        TextView actionText = root.findViewById(R.id.bt_text);
        View itemView = root.findViewById(R.id.action);
        TextView tipView = root.findViewById(R.id.tip_info);

        // Using INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between the two modes.
        itemView.setVisibility(showVideoAction ? View.VISIBLE : View.INVISIBLE);
        title.setText(dialogTitle);
        name.setText(itemTitle);
        tipView.setText(bottomTipText);

        // Video mode adds the video icon to the left of the button text; otherwise only the text
        // is set.
        if (showVideoAction) {
            actionText.setText(actionButtonText);
            int padding = DensityUtil.dp2px(activity, 8);
            Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_video);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to the
            // intrinsic size first. With empty bounds the icon would not appear.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            actionText.setCompoundDrawables(icon, null, null, null);
            actionText.setCompoundDrawablePadding(padding);
        } else {
            actionText.setText(actionButtonText);
        }
        int padding = DensityUtil.dp2px(activity, 8);
        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_vip_dialog);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        tipView.setCompoundDrawables(icon, null, null, null);
        tipView.setCompoundDrawablePadding(padding);

        // A new window is created on every call. Filling the whole screen with a translucent
        // background dims the activity behind the content.
        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setContentView(root);
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Listeners are attached after showing, and all three route through onClick below.
        ivClose.setOnClickListener(this);
        itemView.setOnClickListener(this);
        tipView.setOnClickListener(this);
    }

    public void showTipDialog(String dialogTitle, String itemTitle, String bottomTipText) {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_edit, null);
        View ivClose = root.findViewById(R.id.close);
        TextView title = root.findViewById(R.id.title);
        TextView name = root.findViewById(R.id.name);
        View itemView = root.findViewById(R.id.action);
        TextView tipView = root.findViewById(R.id.tip_info);

        title.setText(dialogTitle);
        name.setText(itemTitle);
        tipView.setText(bottomTipText);
        itemView.setVisibility(View.INVISIBLE);

        int padding = DensityUtil.dp2px(activity, 8);
        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_vip_dialog);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        tipView.setCompoundDrawables(icon, null, null, null);
        tipView.setCompoundDrawablePadding(padding);

        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setContentView(root);
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ivClose.setOnClickListener(this);
        itemView.setOnClickListener(this);
        // Unlike reward mode, tapping the tip here leaves the popup open and skips onClose; it
        // only calls onTipClick.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipClick(showVideoAction);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only if a popup has been shown. It dismisses first, then calls onClose,
        // then the specific callback, so listeners always see onClose before onActionClick or
        // onTipClick.
        int id = v.getId();
        if (id == R.id.close) {
            if (popup != null) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        } else if (id == R.id.action) {
            if (popup != null) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClose();
                    listener.onActionClick(showVideoAction);
                }
            }
        } else if (id == R.id.tip_info) {
            if (popup != null) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClose();
                    listener.onTipClick(showVideoAction);
                }
            }
        }
    }

    /**
     * The action and tip callbacks receive the stored video flag, so the handler knows which mode
     * the button was shown in.
     */
    public interface RewardListener {
        void onClose();

        void onActionClick(boolean showVideoAction);

        void onTipClick(boolean showVideoAction);
    }

}
