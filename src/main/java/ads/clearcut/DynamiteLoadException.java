/*
 * Checked wrapper for the cause when DynamiteModuleLoader.load fails.
 */
package ads.clearcut;

public final class DynamiteLoadException extends Exception {

    public DynamiteLoadException(Throwable cause) {
        super(cause);
    }
}
