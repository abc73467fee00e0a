// Stand-in for the Kochava Tracker SDK (not served by Maven Central): com.kochava.tracker.log.LogLevel.
package com.kochava.tracker.log;

public enum LogLevel {
    DEBUG
}
