package media;

/**
 * Metadata of a media track.
 */
public class TrackMetadata {
}
