/*
 * Sets up the window inside the constructor, so every instance is already untitled and transparent
 * before any content is added.
 */
package com.bralazo.color.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A dialog without a title bar or window background, so the content view draws its own frame.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, and calling this from the
        // constructor ensures that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
