/*
 * Read-only view of a segment's microsecond timing, live and seekable flags and track metadata.
 */
package app.segment;

import media.TrackMetadata;

public interface SegmentInfo {
    long getDurationUs();

    long getStartUs();

    long getEndUs();

    boolean isLive();

    boolean isSeekable();

    TrackMetadata getTrackMetadata();
}
