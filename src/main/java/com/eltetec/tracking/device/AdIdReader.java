/*
 * Reads the advertising id from Play services' binder; it waits for the service, so runs off the
 * main thread.
 */
package com.eltetec.tracking.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdIdReader {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static AdvertisingIdInfo read(Context context) throws Exception {
        // A one-element array lets the callback, run on another thread, hand the binder to the
        // waiting caller.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        // Without a service to bind, it fails at once instead of waiting out the timeout.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("no Play services");
        }
        try {
            // The connection callback comes on the main thread, so calling this there would block
            // it and always time out after 10 s.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                throw new IllegalStateException("no binder");
            }
            String id = transact(binder[0], 1, false).readString();
            // Call 2 writes one int before its request; the int in its reply is nonzero when
            // tracking is limited.
            boolean limited = transact(binder[0], 2, true).readInt() != 0;
            return new AdvertisingIdInfo(id, limited);
        } finally {
            // Runs after a failed transaction too, so the service is unbound on every path past a
            // successful bind.
            context.unbindService(connection);
        }
    }

    /** Call 1 answers the id, call 2 the limit-ad-tracking flag. */
    private static Parcel transact(IBinder binder, int code, boolean sendsOne) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token lets the service check the caller's interface before it answers.
        data.writeInterfaceToken(DESCRIPTOR);
        if (sendsOne) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        data.recycle();
        // Rethrows an exception the service wrote into the reply, before the caller reads its
        // value.
        reply.readException();
        return reply;
    }
}
