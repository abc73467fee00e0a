/*
 * Callback for metadata tag and type pairs and for arrays of timestamps.
 */
package app.segment;

public interface MetadataListener {
    void onMetadata(String tag, String type);

    void onValues(long[] timeUs);
}
