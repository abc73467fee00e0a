package app.logging;

/**
 * Represent the level of a log
 */
public enum LogLevel {
    INFO("info"),
    WARNING("warning"),
    ERROR("error");

    /**
     * Lowercase text written as the level field of each message.
     */
    private String name;
    LogLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
