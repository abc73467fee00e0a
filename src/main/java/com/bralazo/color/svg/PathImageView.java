/*
 * Zoomable image view that layers an optional background (a Picture or a Bitmap) below the image
 * and an optional text Picture above it. All three are drawn through the current image matrix, so
 * they pan and zoom together. Ripple mode draws the background alone. focusFirstMissing and
 * resetZoom move the viewport in coordinates sized by SvgPathRender's canvas. Only setRippleMode
 * triggers a redraw; the picture setters leave invalidation to the caller.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import app.svg.SvgPathItem;
import app.svg.SvgPathRender;

public class PathImageView extends PhotoView {
    private Picture textPicture;
    /**
     * Held as Object because it may be a Picture or a Bitmap; any other type draws nothing.
     */
    private Object bgPicture = null;
    boolean rippleMode = false;

    /**
     * Scans in list order, so the first item whose key is absent from solved wins. The view
     * centers on that item and animates to scale 12 around the view's middle. Returns false
     * without moving when the list is empty or every key is solved.
     */
    public boolean focusFirstMissing(List<SvgPathItem> pathList, ArrayList solved) {
        for (int i = 0; i < pathList.size(); i++) {
            SvgPathItem item = pathList.get(i);
            if (!solved.contains(item.getKey())) {
                centerOn((int) item.getCenterX(), (int) item.getCenterY(), SvgPathRender.canvasWidth
                        , SvgPathRender.canvasHeight);
                setScale(12, getWidth() * 0.5f, getHeight() * 0.5f, true);
                return true;
            }
        }
        return false;
    }

    public Object getBgPicture() {
        return bgPicture;
    }

    public boolean hasBgPicture() {
        return bgPicture != null;
    }

    /**
     * Centers on the middle of the SvgPathRender canvas and animates back to scale 1.
     */
    public void resetZoom() {
        centerOn(SvgPathRender.canvasWidth / 2, SvgPathRender.canvasHeight / 2,
                SvgPathRender.canvasWidth, SvgPathRender.canvasHeight);
        setScale(1, true);
    }

    public PathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkLayerType();
    }

    public PathImageView(Context context) {
        super(context);
        checkLayerType();
    }

    public PathImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkLayerType();
    }

    private void checkLayerType() {
        // Below Android M the view renders in software, so the Picture drawing in onDraw goes to a
        // software canvas.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            useSoftwareLayer();
        }
    }

    private void useSoftwareLayer() {
        // A failure is only logged; the view keeps its current layer type and still invalidates.
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("PathImageView", "Unexpected failure calling setLayerType", e);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ripple mode shows only the background: returning here skips the PhotoView image and the
        // text layer.
        if (rippleMode) {
            // save and restore keep the matrix concat inside this block, so later drawing starts
            // from an untransformed canvas.
            canvas.save();
            Matrix matrix = getImageMatrix();
            if (matrix != null) {
                canvas.concat(matrix);
            }
            if (bgPicture instanceof Picture) {
                ((Picture) bgPicture).draw(canvas);
            } else if (bgPicture instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
            }
            canvas.restore();
            return;

        }
        if (bgPicture != null) {
            canvas.save();
            Matrix matrix = getImageMatrix();
            if (matrix != null) {
                canvas.concat(matrix);
            }
            if (bgPicture instanceof Picture) {
                ((Picture) bgPicture).draw(canvas);
            } else if (bgPicture instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
            }
            canvas.restore();
        }
        // PhotoView draws the image between the background and the text, which fixes the stacking
        // order.
        super.onDraw(canvas);
        if (getScale() > 0) {
            if (textPicture != null) {
                canvas.save();
                Matrix matrix = getImageMatrix();

                if (matrix != null) {
                    canvas.concat(matrix);
                }
                textPicture.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Accepts a Picture or a Bitmap despite the name, and does not invalidate.
     */
    public void setBgBitmap(Object picture) {
        bgPicture = picture;
    }

    public void setRippleMode(boolean rippleMode) {
        this.rippleMode = rippleMode;
        invalidate();
    }

    public void setTextPicture(Picture picture) {
        textPicture = picture;
    }
}
