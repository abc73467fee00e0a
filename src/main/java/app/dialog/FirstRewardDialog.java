/*
 * Shows a reward offer that names AppDataManager.PRICE_HIGH twice: in a highlighted sentence and
 * as struck-through price text. A "color now" button reports to an optional listener, and a close
 * button only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.AppDataManager;

public class FirstRewardDialog extends Dialog {

	private Activity activity;

	OnColorNowListener listener;
	private TextView priceText;

	public FirstRewardDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity=activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_first_rwd_collection);

		TextView name=findViewById(R.id.tv_name);
		String nameText = "Complete one picture and \nget "+AppDataManager.PRICE_HIGH+" rewards !";
		SpannableString spannablestring = new SpannableString(nameText);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#57FDFB"));
		// The span offsets depend on the fixed prefix, where the price starts at index 30. The
		// span runs from index 29, the space before the price, to the end of the price; a
		// four-character price gives a span from 29 to 34. Editing the sentence text means
		// recomputing these offsets.
		spannablestring.setSpan(foregroundColorSpan,29, 30+AppDataManager.PRICE_HIGH.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		name.setText(spannablestring);
		priceText = findViewById(R.id.collection_price);
		priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		priceText.setText(AppDataManager.PRICE_HIGH);
		findViewById(R.id.color_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null){
					listener.onColorNow();
				}
				dismiss();
			}
		});
		// Closing gives the listener no callback, unlike the color-now button.
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}


	public void setOnColorNowListener(OnColorNowListener listener) {
		this.listener = listener;
	}


	public interface OnColorNowListener {

		void onColorNow();

	}
}
