package com.hikvision.smarteyes;

import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.hikvision.smarteyes.aidl.FaceRemoteInterface;
import com.hikvision.smarteyes.service.SmartFaceService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part for SmartFaceService under Robolectric: points the settings at this
 * machine, creates and starts the service, binds with an interface_version and hands back the AIDL
 * proxy, as another app would get it. Used by the start and the tests.
 */
public final class FaceServiceHost {
    public final ServiceController<SmartFaceService> controller;
    public final Intent intent;
    public final FaceRemoteInterface face;

    private FaceServiceHost(String device, int interfaceVersion) {
        System.setProperty("smarteyes.device", device);
        for (String address : new String[]{"board", "alarm", "board.peer", "camera"}) {
            System.setProperty("smarteyes." + address + ".ip", "127.0.0.1");
        }
        intent = new Intent(SmartFaceService.ACTION_SERVICE_SMARTFACE_SERVICE)
                .putExtra("interface_version", interfaceVersion);
        controller = Robolectric.buildService(SmartFaceService.class, intent).create().startCommand(0, 1);
        face = FaceRemoteInterface.Stub.asInterface(remote(controller.get().onBind(intent)));
    }

    /** Starts the service as device "solo" or "hiboard" and binds to it. */
    public static FaceServiceHost start(String device, int interfaceVersion) {
        return new FaceServiceHost(device, interfaceVersion);
    }

    /** Unbinds and destroys the service, as the host does when the last client leaves. */
    public void stop() {
        controller.get().onUnbind(intent);
        controller.destroy();
    }

    /**
     * Runs the main looper (where the service's handler delivers listener calls) until the
     * condition holds or the time is up; answers whether it held.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** A binder that hides the local stub, so that calls go through the generated Proxy and Parcels. */
    public static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            public android.os.IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
