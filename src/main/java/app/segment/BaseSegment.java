/*
 * Immutable holder for a segment's start, end and duration in microseconds, its live and seekable
 * flags and its track metadata, giving every subclass the same final getters.
 */
package app.segment;

import media.TrackMetadata;

/**
 * Base class that stores the common properties of a segment.
 */
public abstract class BaseSegment implements SegmentInfo {
    private final long startUs;
    private final long endUs;
    private final long durationUs;
    private final boolean live;
    private final boolean seekable;
    private final TrackMetadata metadata;

    /**
     * Values are stored as given, with no check that startUs is at most endUs or that durationUs
     * matches them. Note that seekable comes before live in the parameter list.
     */
    protected BaseSegment(final boolean seekable, final boolean live, final long startUs, final long endUs,
                          final long durationUs, final TrackMetadata metadata) {
        this.seekable = seekable;
        this.live = live;
        this.startUs = startUs;
        this.endUs = endUs;
        this.durationUs = durationUs;
        this.metadata = metadata;
    }

    @Override
    public final long getStartUs() {
        return startUs;
    }

    @Override
    public final long getEndUs() {
        return endUs;
    }

    @Override
    public final boolean isLive() {
        return live;
    }

    @Override
    public final boolean isSeekable() {
        return seekable;
    }

    @Override
    public final TrackMetadata getTrackMetadata() {
        return metadata;
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }
}
