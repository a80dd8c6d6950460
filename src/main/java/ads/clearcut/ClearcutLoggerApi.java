package ads.clearcut;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The remote clearcut logger's interface, as Play services' module serves it. */
public interface ClearcutLoggerApi extends IInterface {

    String DESCRIPTOR = "ads.clearcut.ClearcutLoggerApi";

    void initialize(IBinder context, String name, String logSourceName) throws RemoteException;

    void initializeForSdk(IBinder context, String name) throws RemoteException;
}
