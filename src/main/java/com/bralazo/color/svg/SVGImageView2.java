/*
 * Keeps the current SVG, the Picture rendered from it and one listener. Both reset and setSVG end
 * in render, which plays the document into a Picture, shows it through a PictureDrawable and posts
 * the finish callback. getSvgPicture returns that same Picture, or null after a reset until the
 * next render.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.caverock.androidsvg.SVG;

/**
 * Shows a whole SVG document. The document is rendered once into a Picture, which is kept for
 * callers that draw it elsewhere (getSvgPicture), and the render listener is told when that is
 * done.
 */
public class SVGImageView2 extends AppCompatImageView {

    public interface RenderListener {
        void onRenderFinished();
    }

    private SVG svg;
    private Picture svgPicture;
    private RenderListener renderListener;

    public SVGImageView2(Context context) {
        super(context);
    }

    public SVGImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the document (null clears it); with render set, the new document is drawn at once.
     */
    public void reset(SVG svg, boolean render) {
        this.svg = svg;
        // Dropping the old Picture and drawable means a reset without render leaves the view blank
        // and getSvgPicture returning null.
        svgPicture = null;
        setImageDrawable(null);
        if (render && svg != null) {
            render();
        }
    }

    public void setSVG(SVG svg) {
        this.svg = svg;
        render();
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public Picture getSvgPicture() {
        return svgPicture;
    }

    /**
     * The listener is called on the UI thread after this call returns (once the view is attached),
     * so a listener set right after setSVG still hears of it.
     */
    private void render() {
        if (svg == null) {
            return;
        }
        svgPicture = svg.renderToPicture();
        // A software layer makes the software renderer play the Picture back instead of the
        // hardware one.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setImageDrawable(new PictureDrawable(svgPicture));
        post(new Runnable() {
            @Override
            public void run() {
                // If a reset clears svgPicture before this runs, the listener is not called for
                // the dropped render.
                if (renderListener != null && svgPicture != null) {
                    renderListener.onRenderFinished();
                }
            }
        });
    }
}
