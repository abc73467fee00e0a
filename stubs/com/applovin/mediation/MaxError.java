// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.mediation.MaxError.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
