/*
 * Points the shared FlagProvider at a private preferences file and declares the flags read from
 * it.
 */
package ads.clearcut;

import android.content.Context;

public final class Preconditions {

    /** Shared preferences file that holds the flags. */
    static final String FLAGS_FILE = "ads_clearcut_flags";

    /**
     * Enabled unless the store holds false under clearcut_enabled.
     */
    public static final Flag<Boolean> CLEARCUT_ENABLED = new Flag<>("clearcut_enabled", true);

    public static void init(Context context) {
        FlagProvider.getReader().store = context.getSharedPreferences(FLAGS_FILE, Context.MODE_PRIVATE);
    }
}
