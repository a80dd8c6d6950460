package ads.clearcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.function.Function;

/** Loads a module class that lives in Google Play services and hands its binder to a creator. */
public final class DynamiteModuleLoader {

    /**
     * Throws when Play services is missing or the class cannot be built reflectively.
     */
    public static <T> T load(Context context, String className, Function<IBinder, T> creator) throws DynamiteLoadException {
        try {
            // CONTEXT_INCLUDE_CODE is needed to get a class loader over the package's code.
            Context gms = context.createPackageContext("com.google.android.gms", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            // The class needs a no-argument constructor and must be an IBinder; a
            // ClassCastException is not wrapped.
            return creator.apply((IBinder) gms.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance());
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new DynamiteLoadException(e);
        }
    }
}
