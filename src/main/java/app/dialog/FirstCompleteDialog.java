/*
 * Shows a layout with a "color now" button and a close button, reports which one was tapped to an
 * optional OnColorNowListener, and closes itself in both cases.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.qybteck.color.by.number.paint.R;

public class FirstCompleteDialog extends Dialog {

	private Activity activity;

	OnColorNowListener listener;

	public FirstCompleteDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity=activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_first_complete_collection);

		// The listener comes from setOnColorNowListener and may be null. The dialog dismisses
		// either way, after the callback.
		findViewById(R.id.color_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null){
					listener.onColorNow();
				}
				dismiss();
			}
		});
		// Calls the listener's own cancel method rather than Dialog.cancel, then dismisses.
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null){
					listener.cancel();
				}
				dismiss();
			}
		});
	}


	public void setOnColorNowListener(OnColorNowListener listener) {
		this.listener = listener;
	}


	public interface OnColorNowListener {

		void onColorNow();
		void cancel();

	}
}
