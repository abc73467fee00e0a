/*
 * Zoomable image view that draws its image, then overlays one Picture picked by the current zoom
 * level. The Picture comes from a map the caller sets, and it is drawn through the image matrix so
 * it follows pan and zoom.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.HashMap;

public class SvgPathView extends PhotoView {
    private Paint paint;
    private SparseArray sparsePictures = new SparseArray();
    private HashMap pictureMap;
    private Picture textPicture;

    public SvgPathView(Context context) {
        super(context);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pictureMap != null) {
            // Floors the scale to pick a level, e.g. scale 2.7 gives 2 and the lookup key 2.0f.
            // The float cast boxes the key as a Float to match the map's keys; an int would box to
            // Integer and never match. A level with no entry draws nothing.
            int scaleLevel = (int) Math.floor(getScale());

            Picture picture = (Picture) pictureMap.get((float) scaleLevel);
            if (picture != null) {
                Matrix matrix = getImageMatrix();
                if (matrix != null) {
                    canvas.concat(matrix);
                }
                picture.draw(canvas);
            }
        }
    }

    public SvgPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setPictureMap(HashMap<Float, Picture> pictureMap) {
        this.pictureMap = pictureMap;
    }

    public void setTextPicture(Picture textPicture) {
        this.textPicture = textPicture;
    }
}
