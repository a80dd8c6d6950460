/*
 * Writes error messages to the Android log under the tag Ads.
 */
package ads.clearcut;

public final class Log {

    public static void error(String message) {
        android.util.Log.e("Ads", message);
    }
}
