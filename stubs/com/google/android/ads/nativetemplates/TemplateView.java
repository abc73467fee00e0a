// Stand-in for Google's native ad templates (com.google.android.ads.nativetemplates, a sample
// library not served by Maven Central): TemplateView, a FrameLayout that shows the native ad's
// headline and body as text; only the members the app calls.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    private final TextView textView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        textView.setText(nativeAd.getHeadline() + "\n" + nativeAd.getBody());
    }

}
