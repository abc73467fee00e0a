/*
 * Runs the User Messaging Platform consent flow for one activity and reports through a single
 * callback once the flow ends. checkConsentEnv stores the callback and requests updated consent
 * info, then either loads the form or finishes. loadConsentForm shows the form while consent is
 * required and loads it again after each dismissal that leaves consent unobtained. Every failure
 * path is logged and still calls onComplete, so the caller proceeds whether or not consent was
 * gathered.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    private final Activity activity;
    private ConsentCallback callback;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    public ConsentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null callback makes completion a no-op.
     */
    private void notifyComplete() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    // 检查并加载用户同意情况
    public void checkConsentEnv(ConsentCallback consentCallback) {
        // The callback is stored before the request so that the asynchronous listeners below can
        // reach it. A second call replaces the earlier callback.
        this.callback = consentCallback;
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> {
                    Log.d("==", "requestConsentInfoUpdate: onConsentInfoUpdateSuccess");
                    if (consentInformation.isConsentFormAvailable()) {
                        loadConsentForm();
                    }else{
                        notifyComplete();
                    }
                },
                (FormError formError) -> {
                    Log.e("==", "loadForm onConsentInfoUpdateFailure: " + formError.getErrorCode() + ", msg= " + formError.getMessage());
                    notifyComplete();
                }
        );
    }

    // 加载同意表单
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(activity, (ConsentForm consentForm) -> {
            this.consentForm = consentForm;
            Log.d("==", "loadForm onConsentFormLoadSuccess: " + consentInformation.getConsentStatus());
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                consentForm.show(activity, (FormError formError) -> {
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                        // 用户同意，开始请求广告。
                        Log.d("==", "onConsentFormDismissed: start requesting ads");
                        notifyComplete();
                    } else {
                        // Dismissing the form without consent loads and shows it again. This loop
                        // ends only when the status becomes OBTAINED, stops being REQUIRED, or a
                        // load fails.
                        loadConsentForm();
                    }
                });
            } else {
                notifyComplete();
            }
        },
        (FormError formError) -> {
            Log.e("==", "loadForm onConsentFormLoadFailure: " + formError.getErrorCode() + ", msg= " + formError.getMessage());
            notifyComplete();
        });
    }

    public interface ConsentCallback {
        void onComplete();
    }
}
