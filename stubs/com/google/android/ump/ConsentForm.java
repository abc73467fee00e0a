// Stand-in for Google User Messaging Platform (UMP consent; not served by Maven Central): com.google.android.ump.ConsentForm.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
