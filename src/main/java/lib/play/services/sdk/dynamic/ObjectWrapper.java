package lib.play.services.sdk.dynamic;

import android.os.Binder;

/** Wraps an object in a binder so that it can be handed to a remote module. */
public final class ObjectWrapper extends Binder {

    private final Object object;

    private ObjectWrapper(Object object) {
        this.object = object;
    }

    public static ObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }
}
