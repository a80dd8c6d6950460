// Stand-in for Google Play services' remote clearcut module, the class that ClearcutLogger loads
// from the "com.google.android.gms" package. Play services is not on these machines: this stand-in
// serves the logger interface locally and records the initialize calls it gets.
package com.google.android.gms.ads.clearcut;

import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;

import ads.clearcut.ClearcutLoggerApi;

public final class DynamiteClearcutLogger extends Binder implements ClearcutLoggerApi {

    public final List<String> calls = new ArrayList<>();

    public DynamiteClearcutLogger() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void initialize(IObjectWrapper context, String name, String logSourceName) {
        calls.add("initialize " + name + " " + logSourceName);
    }

    @Override
    public void initializeForSdk(IObjectWrapper context, String name) {
        calls.add("initializeForSdk " + name);
    }
}
