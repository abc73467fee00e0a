// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.sdk.AppLovinSdk; only the members
// the app calls. Initialising does nothing: the stand-in ads need no set-up.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
    }

    public void initializeSdk() {
    }
}
