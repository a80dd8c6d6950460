/*
 * Loads a logging implementation through DynamiteModuleLoader and initializes it with remote calls
 * that can throw RemoteException. Both argument-taking constructors load and initialize; the
 * Context-only one does so only when a flag allows it, and the no-argument one loads nothing. Any
 * caught failure is logged and leaves initialized false.
 */
package ads.clearcut;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class ClearcutLogger {

    @VisibleForTesting
    public ClearcutLoggerApi loggerApi;
    @VisibleForTesting
    public boolean initialized;

    public ClearcutLogger(Context context, String name, String str2) {
        Preconditions.init(context);
        try {
            loggerApi = DynamiteModuleLoader.load(context, "com.google.android.gms.ads.clearcut.DynamiteClearcutLogger", ClearcutCreator::asInterface);
            loggerApi.initialize(ObjectWrapper.wrap(context), name, null);
            initialized = true;
        } catch (DynamiteLoadException | RemoteException | NullPointerException e) {
            Log.error("Cannot dynamite load clearcut");
        }
    }

    /**
     * Each call builds a new builder bound to this logger and the given bytes.
     */
    public final LogEventBuilder newEvent(byte[] bytes) {
        return new LogEventBuilder(this, bytes, null);
    }

    public ClearcutLogger(Context context) {
        Preconditions.init(context);
        // When the flag reads false, nothing loads, loggerApi stays null and initialized stays
        // false.
        if (FlagProvider.getReader().get(Preconditions.CLEARCUT_ENABLED)) {
            try {
                loggerApi = DynamiteModuleLoader.load(context, "com.google.android.gms.ads.clearcut.DynamiteClearcutLogger", ClearcutCreator::asInterface);
                loggerApi.initializeForSdk(ObjectWrapper.wrap(context), "GMA_SDK");
                initialized = true;
            } catch (DynamiteLoadException | RemoteException | NullPointerException e) {
                Log.error("Cannot dynamite load clearcut");
            }
        }
    }

    /**
     * Leaves loggerApi null and initialized false.
     */
    public ClearcutLogger() {
    }
}
