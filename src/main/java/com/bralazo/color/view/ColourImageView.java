/*
 * An ImageView that keeps its latest size and, when given a new colour, stores that colour and
 * replaces its bitmap with the result of ScreenUtils.getViewBitmap on itself. Drawing is left
 * entirely to ImageView.
 */
package com.bralazo.color.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Stack;

import app.util.ScreenUtils;

@SuppressLint("AppCompatCustomView")
public class ColourImageView extends ImageView {

    private String tag = "ColourImageView";
    private Context context;
    private int lastColor = Color.WHITE;
    private boolean enabled = true;
    private int newColor = Color.WHITE;
    private Stack fillStack = new Stack();
    int width;
    int height;
    private Bitmap bitmap;

    public ColourImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public ColourImageView(Context context) {
        super(context);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is kept in package-visible fields, which are updated on every layout change.
        width = w;
        height = h;
    }

    public void setNewColor(int color) {
        newColor = color;
        // The bitmap is fetched again on every colour change, so it matches the view at the moment
        // the colour was last set.
        bitmap = ScreenUtils.getViewBitmap(this);
    }


}
