/*
 * Empty start-up hook: initialize does nothing, so calling it at any point has no effect.
 */
package startup;

/**
 * Early start-up step run by the Application before the SDKs are set up. Nothing in the app
 * needs work here yet.
 */
public abstract class StartupInitializer {

    public static void initialize() {
    }
}
