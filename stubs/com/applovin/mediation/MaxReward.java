// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.mediation.MaxReward.
package com.applovin.mediation;

public interface MaxReward {
}
