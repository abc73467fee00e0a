package snapshot;

/**
 * The result of a load.
 */
public class Snapshot {
}
