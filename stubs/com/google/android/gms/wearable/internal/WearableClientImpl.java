// Stand-in for Play services' Wearable client; there is no service to connect to on this JVM, so
// it names none.
package com.google.android.gms.wearable.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class WearableClientImpl extends GmsClient<IInterface> {
    public WearableClientImpl(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener, ClientSettings settings) {
        super(context, looper, 0, settings, callbacks, failureListener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return null;
    }

    @Override
    protected String getServiceDescriptor() {
        return "";
    }

    @Override
    protected String getStartServiceAction() {
        return "";
    }
}
