package ads.clearcut;

import android.os.IBinder;

public final class ClearcutCreator {

    /** The logger behind the binder, or null for a null binder or one that serves another interface. */
    public static ClearcutLoggerApi asInterface(IBinder binder) {
        // A binder that serves another descriptor gives null here, not a cast error.
        return binder == null ? null : (ClearcutLoggerApi) binder.queryLocalInterface(ClearcutLoggerApi.DESCRIPTOR);
    }
}
