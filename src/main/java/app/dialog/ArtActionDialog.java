/*
 * Builds a three-button action sheet for one artwork and forwards taps to an ArtActionListener.
 * What each button means depends on whether the artwork is finished. The constructor inflates the
 * layout, picks icons and labels for the chosen mode, loads the cover image and wraps everything
 * in a CustomDialog, which showDialog then displays. onClick reads the same finished flag to map
 * each button to a callback, so the constructor's labels and the mapping in onClick must stay in
 * step.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.view.CustomDialog;
import app.util.GifSupport;

public class ArtActionDialog implements View.OnClickListener {

    private ArtActionListener listener;
    private CustomDialog dialog;
    /**
     * Chooses the button set. True gives Restart, Share, Delete; false gives Continue, Restart,
     * Delete. It is fixed for the dialog's life.
     */
    private boolean finished;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private RoundedImageView coverImage;

    public ArtActionDialog(Context context, boolean finished, String coverUrl, ArtActionListener listener) {
        this.listener = listener;
        this.finished = finished;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_my_art, null);
        label1 = root.findViewById(R.id.tv1);
        label2 = root.findViewById(R.id.tv2);
        label3 = root.findViewById(R.id.tv3);
        icon1 = root.findViewById(R.id.iv1);
        icon2 = root.findViewById(R.id.iv2);
        icon3 = root.findViewById(R.id.iv3);
        coverImage = root.findViewById(R.id.image);
        // Slot meanings shift between modes: restart is the first slot when finished but the
        // second when not. The labels here and the branches in onClick must be changed together.
        if (finished) {
            icon1.setImageResource(R.drawable.restar);
            icon2.setImageResource(R.drawable.my_art_share);
            icon3.setImageResource(R.drawable.delete);
            label1.setText(R.string.Restart);
            label2.setText(R.string.ShareBtn);
            label3.setText(R.string.Delete);
        } else {
            icon1.setImageResource(R.drawable.ic_continue);
            icon2.setImageResource(R.drawable.restar);
            icon3.setImageResource(R.drawable.delete);
            label1.setText(R.string.Continue);
            label2.setText(R.string.Restart);
            label3.setText(R.string.Delete);
        }
        // Only the icons are clickable; the text labels get no listener.
        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        icon3.setOnClickListener(this);
        GifSupport.loadPath(coverUrl, coverImage);
        dialog = new CustomDialog(context);
        dialog.setContentView(root);
        // Any close, whether from a button or from dismissing the dialog another way, reports
        // onDismiss to the listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    private void dismissDialog() {
        dialog.dismiss();

    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (finished) {
            // Each branch dismisses first and then calls the action, so the dialog is closing
            // before the listener reacts. Dismissing also triggers the onDismiss callback set in
            // the constructor.
            if (id == R.id.iv1) {
                dismissDialog();
                listener.onRestart();
            } else if (id == R.id.iv2) {
                dismissDialog();
                listener.onShare();
            } else if (id == R.id.iv3) {
                dismissDialog();
                listener.delete();
            }
        } else {
            if (id == R.id.iv1) {
                dismissDialog();
                listener.onContinue();
            } else if (id == R.id.iv2) {
                dismissDialog();
                listener.onRestart();
            } else if (id == R.id.iv3) {
                dismissDialog();
                listener.delete();
            }
        }
    }

    public interface ArtActionListener {
        void onShare();

        void onRestart();

        void onContinue();

        void delete();

        void onDismiss();
    }


}
