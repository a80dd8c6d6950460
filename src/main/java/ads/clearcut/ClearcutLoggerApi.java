package ads.clearcut;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** The remote clearcut logger's interface, as Play services' module serves it. */
public interface ClearcutLoggerApi extends IInterface {

    /**
     * Must match the descriptor the remote binder attaches, or asInterface finds no logger.
     */
    String DESCRIPTOR = "ads.clearcut.ClearcutLoggerApi";

    void initialize(IObjectWrapper context, String name, String logSourceName) throws RemoteException;

    /**
     * The SDK variant takes no log source name.
     */
    void initializeForSdk(IObjectWrapper context, String name) throws RemoteException;
}
