// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher (PhotoView 2.x): keeps the base
// (fit-centre) and supplementary (zoom/pan) matrices of a PhotoView and turns touch gestures into them.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private final ImageView imageView;
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsideTapListener;
    private OnScaleChangedListener scaleListener;
    private OnViewDragListener dragListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                if (scale < midScale) {
                    setScale(midScale, e.getX(), e.getY(), true);
                } else if (scale < maxScale) {
                    setScale(maxScale, e.getX(), e.getY(), true);
                } else {
                    setScale(minScale, e.getX(), e.getY(), true);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                onScaleBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    boolean onTouch(MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        float relX = (x - rect.left) / rect.width();
        float relY = (y - rect.top) / rect.height();
        if (rect.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(imageView, relX, relY);
            }
        } else if (outsideTapListener != null) {
            outsideTapListener.onOutsidePhotoTap(imageView, relX, relY);
        }
    }

    private void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        if (dragListener != null) {
            dragListener.onDrag(dx, dy);
        }
    }

    private void onScaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
            float target = Math.max(minScale, Math.min(maxScale, scale * factor));
            factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplayMatrix();
            if (scaleListener != null) {
                scaleListener.onScaleChange(factor, focusX, focusY);
            }
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsideTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        dragListener = listener;
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        if (minimumScale >= mediumScale || mediumScale >= maximumScale) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom, and Medium zoom has to be less than Maximum zoom");
        }
        minScale = minimumScale;
        midScale = mediumScale;
        maxScale = maximumScale;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, imageView.getRight() / 2f, imageView.getBottom() / 2f, animate);
    }

    /**
     * Animated zoom scales around the focal point from the current zoom (its end state is applied at
     * once); a plain set replaces the zoom, as PhotoView does.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        if (animate) {
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focalX, focalY);
            checkAndDisplayMatrix();
            if (scaleListener != null) {
                scaleListener.onScaleChange(factor, focalX, focalY);
            }
        } else {
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    void centerOn(int x, int y, int imageWidth, int imageHeight) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float[] point = {x * (float) drawable.getIntrinsicWidth() / imageWidth,
                y * (float) drawable.getIntrinsicHeight() / imageHeight};
        getDrawMatrix().mapPoints(point);
        suppMatrix.postTranslate(getImageViewWidth() / 2f - point[0], getImageViewHeight() / 2f - point[1]);
        imageView.setImageMatrix(getDrawMatrix());
    }

    PointF getTranslate() {
        suppMatrix.getValues(matrixValues);
        return new PointF(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public boolean setDisplayMatrix(Matrix finalMatrix) {
        if (finalMatrix == null) {
            throw new IllegalArgumentException("Matrix cannot be null");
        }
        if (imageView.getDrawable() == null) {
            return false;
        }
        suppMatrix.set(finalMatrix);
        checkAndDisplayMatrix();
        return true;
    }

    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Fits the drawable into the view again and drops the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the picture centred when it is smaller than the view, and without gaps at the edges
     * when it is larger.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
