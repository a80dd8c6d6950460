/*
 * Robolectric tests of ClearcutLogger's load paths: with a Play services package installed,
 * without one, with the clearcut flag off, and when building events. Failed loads are counted by
 * their error message in the captured log.
 */
package ads.clearcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Binder;

import com.google.android.gms.ads.clearcut.DynamiteClearcutLogger;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClearcutLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a bare package entry named com.google.android.gms with the shadow package manager.
     */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
    }

    /**
     * Counts captured log lines whose message is exactly the load-failure text.
     */
    private static long failures() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.equals("Cannot dynamite load clearcut")).count();
    }

    @Test
    public void withPlayServicesBothConstructorsInitialiseTheRemoteLogger() {
        installPlayServices();
        ClearcutLogger named = new ClearcutLogger(context, "name", "source");
        ClearcutLogger sdk = new ClearcutLogger(context);
        assertTrue(named.initialized && sdk.initialized);
        // Each constructor leads to exactly one initialize call on the loaded logger: the named
        // one with its name, the SDK one with GMA_SDK.
        assertEquals(Collections.singletonList("initialize name null"), ((DynamiteClearcutLogger) named.loggerApi).calls);
        assertEquals(Collections.singletonList("initializeForSdk GMA_SDK"), ((DynamiteClearcutLogger) sdk.loggerApi).calls);
    }

    @Test
    public void withoutPlayServicesConstructionCompletesAndLogs() {
        assertFalse(new ClearcutLogger(context, "name", null).initialized);
        assertFalse(new ClearcutLogger(context).initialized);
        // One failure message per constructor, two in all.
        assertEquals(2, failures());
        // A binder that serves another interface gives no logger: the constructors' null path.
        assertNull(ClearcutCreator.asInterface(new Binder()));
    }

    @Test
    public void withClearcutDisabledTheFlagConstructorLoadsNothing() {
        installPlayServices();
        // Stores false in the file Preconditions.init opens as the flag store, so the flag no
        // longer reads its default true.
        context.getSharedPreferences(Preconditions.FLAGS_FILE, Context.MODE_PRIVATE).edit().putBoolean("clearcut_enabled", false).commit();
        ClearcutLogger logger = new ClearcutLogger(context);
        assertNull(logger.loggerApi);
        assertFalse(logger.initialized);
        // Even with Play services installed, the disabled path logs no load failure.
        assertEquals(0, failures());
    }

    @Test
    public void newEventBuildsForThisLoggerAndBytes() {
        // Runs without Play services installed; newEvent keeps the logger and the byte array by
        // reference.
        ClearcutLogger logger = new ClearcutLogger();
        byte[] bytes = {1, 2};
        LogEventBuilder event = logger.newEvent(bytes);
        assertSame(logger, event.logger);
        assertSame(bytes, event.bytes);
    }
}
