// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.mediation.MaxAd; only the
// members the app uses.
package com.applovin.mediation;

public interface MaxAd {
}
