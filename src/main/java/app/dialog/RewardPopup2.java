/*
 * Builds a full-screen, dimmed PopupWindow from the single layout dialog_reward_popup and reports
 * button taps to a RewardPopupListener. Each show method inflates a fresh view, hides or relabels
 * parts of it for one kind of offer, stores the new window in popupWindow and registers this
 * object as the click handler for its buttons. onClick matches the tapped view id, dismisses the
 * stored window and then calls the matching listener method. isShowWatch carries the showWatch
 * flag of the latest show call back out through onWatch and onVip.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralazo.color.AppDataManager;
import com.qybteck.color.by.number.paint.R;

import androidx.core.content.ContextCompat;
import app.util.DensityUtil;
import app.util.GifSupport;
import app.util.GlideHelper;

public class RewardPopup2 implements View.OnClickListener {
    /**
     * Null until setListener is called; while null, a tap only dismisses the popup and nothing is
     * reported.
     */
    private RewardPopupListener listener;
    /**
     * Replaced by every show method, so dismiss and onClick always act on the most recently shown
     * window; null before the first show call.
     */
    private PopupWindow popupWindow;
    private final Activity activity;
    /**
     * Copied from showWatch by showVideoPopup, showVipPopup and showDownloadPopup;
     * showWinStarPopup leaves it as it was, and it starts as false.
     */
    private boolean isShowWatch = false;

    public RewardPopup2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing before any show call or when the latest window is already closed, so it can be
     * called repeatedly.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setListener(RewardPopupListener listener) {
        this.listener = listener;
    }

    /**
     * image must not be null, since startsWith is called on it. A value starting with "http" is
     * fetched through Glide, and anything else goes to GifSupport.loadPath. The remove_ads button
     * stays visible here and reports onRemoveAds.
     */
    public void showVideoPopup(String image, boolean showWatch) {
        this.isShowWatch = showWatch;

        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);
        TextView vip = contentView.findViewById(R.id.vip);
        TextView name = contentView.findViewById(R.id.name);
        ImageView imageView = contentView.findViewById(R.id.image);
        TextView bt_text = contentView.findViewById(R.id.bt_text);

        // When showWatch is false the watch view is hidden, but bt_text is still given the
        // free_trial label below.
        watch.setVisibility(showWatch ? View.VISIBLE : View.GONE);

        if (showWatch) {
            name.setText(R.string.GetPictureMsg);
            bt_text.setText(R.string.get_for_free);
            // 8 dp is converted to pixels for the gap between the icon and the button text.
            // setBounds is required because setCompoundDrawables draws with the drawable's own
            // bounds, which are empty until set.
            int toPx = DensityUtil.dpToPx(activity, 8.0F);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The video icon goes on the left here and in showDownloadPopup, but on the right in
            // showVipPopup and showWinStarPopup.
            bt_text.setCompoundDrawables(drawable, null, null, null);
            bt_text.setCompoundDrawablePadding(toPx);
        } else {
            name.setText(R.string.NoAdsMsg);
            bt_text.setText(R.string.free_trial);
        }

        // The vip label gets its icon in every case in this variant, whichever branch ran above.
        int vipPadding = DensityUtil.dpToPx(activity, 8.0F);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_vip_dialog);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        vip.setCompoundDrawables(drawable, null, null, null);
        vip.setCompoundDrawablePadding(vipPadding);

        // MATCH_PARENT in both directions makes the window cover the whole activity, and the
        // #88000000 background is a half-transparent black that dims what lies behind it.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        View rootView = activity.getWindow().getDecorView();
        // The decor view serves only as the anchor that supplies the window; Gravity.CENTER with
        // zero offsets places the popup in the middle. The activity's window must already be
        // attached for this call to succeed.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // 加载图片
        if (image.startsWith("http")) {
            if (GifSupport.canLoad(activity)) {
                GlideHelper.with(activity)
                        .load(image)
                        .placeholder(R.drawable.bg_placeholder_square)
                        .into(imageView);
            }
        } else {
            GifSupport.loadPath(image, imageView);
        }

        // Listeners are attached after the window is shown; every tap ends up in onClick, which
        // tells the buttons apart by id.
        close.setOnClickListener(this);
        watch.setOnClickListener(this);
        vip.setOnClickListener(this);

        View removeAds = contentView.findViewById(R.id.remove_ads);
        removeAds.setOnClickListener(this);

    }

    /**
     * Variant with a VIP offer, where two flags work inversely: showVipTrial true hides fl_vip and
     * labels vip BuyNow, and showBuyNow true hides buy_now. For example, showWatch true,
     * showVipTrial false and showBuyNow false leaves watch, fl_vip and buy_now all visible, labels
     * vip free_trial, sets the name to reward_for_trial_vip and puts the video icon on the right
     * of bt_text.
     */
    public void showVipPopup(String image, boolean showWatch, boolean showVipTrial, boolean showBuyNow) {

        this.isShowWatch = showWatch;

        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);
        View buy_now = contentView.findViewById(R.id.buy_now);

        View removeAds = contentView.findViewById(R.id.remove_ads);
        // remove_ads is hidden and not wired in this variant, so onRemoveAds can't be reached from
        // this popup.
        removeAds.setVisibility(View.GONE);

        TextView vip = contentView.findViewById(R.id.vip);
        TextView name = contentView.findViewById(R.id.name);
        ImageView imageView = contentView.findViewById(R.id.image);
        TextView bt_text = contentView.findViewById(R.id.bt_text);

        watch.setVisibility(showWatch ? View.VISIBLE : View.GONE);
        View vipView = contentView.findViewById(R.id.fl_vip);
        vipView.setVisibility(showVipTrial ? View.GONE : View.VISIBLE);

        // Visible only when showBuyNow is false.
        buy_now.setVisibility(!showBuyNow ? View.VISIBLE : View.GONE);

        bt_text.setText(R.string.get_for_free);
        vip.setText(showVipTrial ? R.string.BuyNow : R.string.free_trial);

        // Both branches pick the same name text; showWatch only decides whether bt_text gets the
        // video icon.
        int name_text = R.string.reward_for_trial_vip;
        if (showWatch) {
            name.setText(showVipTrial ? R.string.collection_for_trial_vip : name_text);

            int toPx = DensityUtil.dpToPx(activity, 8.0F);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            bt_text.setCompoundDrawables(null, null, drawable, null);
            bt_text.setCompoundDrawablePadding(toPx);
        } else {
            name.setText(showVipTrial ? R.string.collection_for_trial_vip : name_text);
        }

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        View rootView = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // 加载图片
        if (GifSupport.canLoad(activity)) {
            GlideHelper.with(activity)
                    .load(image)
                    .placeholder(R.drawable.bg_placeholder_square)
                    .into(imageView);
        }

        close.setOnClickListener(this);
        watch.setOnClickListener(this);
        vip.setOnClickListener(this);
        buy_now.setOnClickListener(this);
    }

    /**
     * Variant for a download offer. close is hidden, and fl_cancle is shown in its place and
     * reports onClose in the same way. fl_vip and remove_ads are hidden and vip gets no listener.
     */
    public void showDownloadPopup(String image, boolean showWatch) {
        this.isShowWatch = showWatch;

        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);
        View cancel = contentView.findViewById(R.id.fl_cancle);
        TextView name = contentView.findViewById(R.id.name);
        ImageView imageView = contentView.findViewById(R.id.image);
        TextView bt_text = contentView.findViewById(R.id.bt_text);
        // A premium user never sees watch, whatever showWatch says, while the text and icon below
        // still follow showWatch.
        if (AppDataManager.getInstance().isPremium()) {
            watch.setVisibility(View.GONE);
        } else watch.setVisibility(showWatch ? View.VISIBLE : View.GONE);

        close.setVisibility(View.GONE);
        View vipView = contentView.findViewById(R.id.fl_vip);
        vipView.setVisibility(View.GONE);
        View removeAds = contentView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);

        if (showWatch) {
            name.setText(R.string.download_image);
            bt_text.setText(R.string.download_now);
            int toPx = DensityUtil.dpToPx(activity, 8.0F);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            bt_text.setCompoundDrawables(drawable, null, null, null);
            bt_text.setCompoundDrawablePadding(toPx);

        } else {
            // Without showWatch, bt_text keeps the text set in the layout.
            name.setText(R.string.download_image);
        }

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        View rootView = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // 加载图片
        if (GifSupport.canLoad(activity)) {
            GlideHelper.with(activity)
                    .load(image)
                    .placeholder(R.drawable.bg_placeholder_square)
                    .into(imageView);
        }
        close.setOnClickListener(this);
        watch.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    /**
     * Fixed star-reward content with no image argument: the picture is the bundled bg_win_star.
     * isShowWatch is not updated, so onWatch reports the flag of the previous show call, or false
     * if there was none.
     */
    public void showWinStarPopup() {
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);

        View removeAds = contentView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);

        TextView name = contentView.findViewById(R.id.name);
        ImageView imageView = contentView.findViewById(R.id.image);
        TextView bt_text = contentView.findViewById(R.id.bt_text);

        View vipView = contentView.findViewById(R.id.fl_vip);
        vipView.setVisibility(View.GONE);

        ImageView tagVideo = contentView.findViewById(R.id.tagVideo);
        // The tag image is swapped to the pink video tag only in this variant.
        tagVideo.setImageResource(R.drawable.tag_video_pink);

        bt_text.setText(R.string.get_for_free);

        name.setText(R.string.GetRewardStarMsg);
        imageView.setImageResource(R.drawable.bg_win_star);


        int toPx = DensityUtil.dpToPx(activity, 8.0F);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_video);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        bt_text.setCompoundDrawables(null, null, drawable, null);
        bt_text.setCompoundDrawablePadding(toPx);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        View rootView = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);


        // Only close and watch are wired; vip sits inside the hidden fl_vip and gets no listener
        // here.
        close.setOnClickListener(this);
        watch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses the stored window first and then notifies the listener. When
        // popupWindow is null no show call has run, and the tap is ignored without calling the
        // listener.
        if (v.getId() == R.id.close) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (listener != null) listener.onClose();
            }
        } else if (v.getId() == R.id.watch) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (listener != null) listener.onWatch(isShowWatch);

            }
        } else if (v.getId() == R.id.vip) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (listener != null) listener.onVip(isShowWatch);

            }
        } else if (v.getId() == R.id.buy_now) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (listener != null) listener.onBuyNow();

            }
        } else if (v.getId() == R.id.remove_ads) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (listener != null) listener.onRemoveAds();
            }
        } else if (v.getId() == R.id.fl_cancle) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (listener != null) listener.onClose();
            }
        }

    }

    /**
     * Callbacks arrive after the popup has already been dismissed; onWatch and onVip receive
     * isShowWatch from the latest show call that set it.
     */
    public interface RewardPopupListener {
        void onClose();

        void onWatch(boolean isShowWatch);

        void onVip(boolean isShowWatch);

        void onBuyNow();

        void onRemoveAds();
    }
}
