/*
 * Serves flag values from one preferences store, falling back to the flag's default when its key
 * is absent; Preconditions.init must set the store first.
 */
package ads.clearcut;

import android.content.SharedPreferences;

/** Reads flags from the store that Preconditions.init opened. */
public final class FlagProvider {

    private static final FlagProvider reader = new FlagProvider();

    SharedPreferences store;

    public static FlagProvider getReader() {
        return reader;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Flag<T> flag) {
        Object value = store.getAll().get(flag.key);
        return value == null ? flag.defaultValue : (T) value;
    }
}
