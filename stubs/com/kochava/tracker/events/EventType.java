// Stand-in for the Kochava Tracker SDK (not served by Maven Central): com.kochava.tracker.events.EventType; the
// types the app sends.
package com.kochava.tracker.events;

public enum EventType {
    ACHIEVEMENT, ADD_TO_CART, AD_CLICK, AD_VIEW, LEVEL_COMPLETE, PURCHASE, REGISTRATION_COMPLETE, SEARCH,
    SUBSCRIBE, TUTORIAL_COMPLETE, VIEW
}
