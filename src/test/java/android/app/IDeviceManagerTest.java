/*
 * Checks that IDeviceManager.Stub.asInterface returns a local stub unchanged, maps null to null,
 * and wraps a binder that has no local interface in a proxy. Calls on that proxy reach the stub
 * through transact, with arguments and answers intact.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDeviceManagerTest {

    /** The service's side; a remote one, as seen from another process, has no local interface. */
    static class DeviceManager extends IDeviceManager.Stub {
        /**
         * When true, queryLocalInterface answers null, which makes asInterface build a proxy
         * instead of returning this object.
         */
        final boolean remote;
        final Map<String, String> values = new HashMap<>();
        String lastUpdate;

        DeviceManager(boolean remote) {
            this.remote = remote;
        }

        @Override
        public String getValue(String key) {
            return values.get(key);
        }

        @Override
        public int update(String appname, String jsonStr, int updateFlags) {
            lastUpdate = appname + "|" + jsonStr + "|" + updateFlags;
            // The answer depends on the flags so the test can see a value come back through the
            // reply: flags 3 give 30.
            return updateFlags * 10;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return remote ? null : super.queryLocalInterface(descriptor);
        }
    }

    @Test
    public void callsTravelThroughTheProxyToTheStub() throws Exception {
        DeviceManager local = new DeviceManager(false);
        assertSame(local, IDeviceManager.Stub.asInterface(local));
        assertNull(IDeviceManager.Stub.asInterface(null));

        DeviceManager service = new DeviceManager(true);
        service.values.put("serial", "SN-0042");
        IDeviceManager manager = IDeviceManager.Stub.asInterface(service);
        // A different object proves that asInterface built a proxy, and asBinder leads back to the
        // service it wraps.
        assertNotSame(service, manager);
        assertSame(service, manager.asBinder());

        assertEquals("SN-0042", manager.getValue("serial"));
        assertNull(manager.getValue("absent"));
        assertEquals(30, manager.update("com.example.app", "{\"volume\":5}", 3));
        assertEquals("com.example.app|{\"volume\":5}|3", service.lastUpdate);
    }
}
