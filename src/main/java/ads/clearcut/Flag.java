package ads.clearcut;

/** A flag read from the flag store under its key, with a value for when none is stored. */
public final class Flag<T> {

    final String key;
    final T defaultValue;

    /**
     * Package-private, so flags are declared in this package, as in Preconditions.
     */
    Flag(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
