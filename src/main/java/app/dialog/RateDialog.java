/*
 * A star-rating prompt: tapping a star sets a rating from 1 to 5 and redraws the stars, the submit
 * label and a Lottie animation. Submit then routes by rating. Four or five stars open the app's
 * Play Store page and mark the app rated; one to three open an email chooser for the support
 * address; with no star chosen, submit shakes the rating bar. "Later" and the low-rating path
 * either finish the host activity or just dismiss, depending on finishOnExit.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.AppDataManager;

public class RateDialog extends Dialog implements View.OnClickListener {

	private final Activity activity;
	private final boolean finishOnExit;
	private LottieAnimationView lottieView;
	private ViewGroup ratingBar;
	private TextView submitButton;
	private int rating;

	private final ImageView[] starViews = new ImageView[5];

	public RateDialog(Activity activity, boolean finishOnExit) {
		super(activity);
		this.activity=activity;
		this.finishOnExit = finishOnExit;
		// The content is set in the constructor so bindViews can find the views before the dialog
		// is ever shown.
		setContentView(R.layout.dialog_smart_rate);
		
		bindViews();
		
		Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
		ratingBar.startAnimation(shakeAnim);
		
		// Zero means no star has been chosen yet, and submit treats it as a prompt to rate.
		rating=0;
	}

	private void bindViews() {
		
		submitButton = findViewById(R.id.tv_submit);
		
		TextView tvLater = findViewById(R.id.tv_later);
		
		lottieView = findViewById(R.id.lottie);
		// Starts the animation at its end state; updateStars later sets it from the rating.
		lottieView.setProgress(1.0f);
		ratingBar=findViewById(R.id.scaleRatingBar);
		
		submitButton.setOnClickListener(this);
		tvLater.setOnClickListener(this);

		ImageView star1 = findViewById(R.id.star_1);
		ImageView star2 = findViewById(R.id.star_2);
		ImageView star3 = findViewById(R.id.star_3);
		ImageView star4 = findViewById(R.id.star_4);
		ImageView star5 = findViewById(R.id.star_5);

		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);

		starViews[0] = star1;
		starViews[1] = star2;
		starViews[2] = star3;
		starViews[3] = star4;
		starViews[4] = star5;
	}

	/**
	 * Stars with an index below rating get the normal image and the rest get the blurred one. For
	 * rating 3, indices 0 to 2 are filled and 3 to 4 are blurred, the submit button shows the
	 * feedback text, and the animation is set to 3/5 = 0.6.
	 */
	private void updateStars(){
		for (int i = 0; i < starViews.length; i++) {
			if (i<rating){
				starViews[i].setImageResource(R.drawable.ic_star_normal);
			}else{
				starViews[i].setImageResource(R.drawable.ic_star_blur);
			}
		}
		
		if (rating < 4) {
			submitButton.setText(R.string.rating_dialog_feedback_title);
		} else {
			submitButton.setText(R.string.rating_dialog_submit);
		}
		
		lottieView.setProgress(rating/5.0f);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId != R.id.tv_later) {
			if (viewId != R.id.tv_submit) {
				if (viewId == R.id.star_1) {
					rating = 1;
					updateStars();
				} else if (viewId == R.id.star_2) {
					rating = 2;
					updateStars();
				} else if (viewId == R.id.star_3) {
					rating = 3;
					updateStars();
				} else if (viewId == R.id.star_4) {
					rating = 4;
					updateStars();
				} else if (viewId == R.id.star_5) {
					rating = 5;
					updateStars();
				}
			} else {
				// Only this branch calls setAppRated(true); the email path leaves the flag
				// unchanged.
				if (rating >= 4) {
					// 如果评分4以上，去GP评分
					String playUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
					activity.startActivity(intent);
					AppDataManager.getInstance().setAppRated(true);
					dismiss();
				} else if (rating > 0) {
					// 如果评分4以下，去邮件反馈
					String[] emails = {getContext().getString(R.string.support_email)};
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that handle email
					// messages.
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, emails);
					activity.startActivity(Intent.createChooser(intent, "Send Email"));

					if (finishOnExit) {
						activity.finish();
					} else {
						dismiss();
					}
				}else{
					
					Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
					ratingBar.startAnimation(shakeAnim);
				}
			}
		} else {
			if (finishOnExit) {
				activity.finish();
			} else {
				dismiss();
			}
		}
	}
}
