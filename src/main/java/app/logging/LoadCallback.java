package app.logging;

import snapshot.Snapshot;

/**
 * An abstract callback class to listen to the load operation
 */
public abstract class LoadCallback {

    /**
     * A callback to receive the result of a load
     *
     * @param snapshot The loaded result
     */
    public abstract void onResult(Snapshot snapshot);

    /**
     * A callback to receive an error
     *
     * @param e The error
     */
    public abstract void onError(Object e);
}
