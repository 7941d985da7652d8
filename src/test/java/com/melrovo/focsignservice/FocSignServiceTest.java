/*
 * Walks FocSignService through its lifecycle in one test: before init, init with null, init, a
 * second init, destroy and init again. getLastError gives "code: message" for the last outcome,
 * with 1002 for not initialised, 1001 for a null context and 1003 for a repeated init. Before
 * init, the storage singleton exists but answers -4207. After init, the three named services are
 * the communicate, settings and storage singletons. An ISAPI status listener registered after init
 * receives 1 at once, and receives 0 when destroy runs.
 */
package com.melrovo.focsignservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.melrovo.communicate.bean.RemoteData;
import com.melrovo.communicate.bean.ServerStatus;
import com.melrovo.communicate.openapi.CommunicateApi;
import com.melrovo.communicate.openapi.OnEventListener;
import com.melrovo.devsetting.Settings;
import com.melrovo.storage.DataAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocSignServiceTest {

    @Test
    public void initHandsOutTheServicesAndGetLastErrorDescribesTheLastCode() {
        // Both properties are set before any init, as the other test classes that start
        // FocSignService do.
        System.setProperty("communicate.isapi.host", "127.0.0.1");
        System.setProperty("communicate.isapi.port", "0");
        Application app = RuntimeEnvironment.getApplication();

        // before init: no service, and the storage has no context
        assertNull(FocSignService.getService(FocSignService.SERVICE_STORAGE));
        assertEquals("1002: not initialised, call init first", FocSignService.getLastError());
        // The storage singleton can be called before init, but writes and restore return -4207
        // instead of failing with an exception.
        assertEquals(-4207, DataAccess.Companion.getInstance().putInt("k", 1));
        assertEquals(-4207, DataAccess.Companion.getInstance().restoreData());

        // A null context only records error 1001, and the later init with the app still succeeds.
        FocSignService.init(null);
        assertEquals("1001: the context is null", FocSignService.getLastError());

        FocSignService.init(app);
        // assertSame checks that init hands out the singletons themselves, not wrappers.
        assertSame(CommunicateApi.get(), FocSignService.getService(FocSignService.SERVICE_COMMUNICATE));
        assertSame(Settings.getApi(), FocSignService.getService(FocSignService.SERVICE_SET));
        assertSame(DataAccess.Companion.getInstance(),
                FocSignService.getService(FocSignService.SERVICE_STORAGE));
        assertNull(FocSignService.getService("other"));

        // A second init only records 1003, and destroy afterwards still shuts everything down.
        FocSignService.init(app);
        assertEquals("1003: already initialised", FocSignService.getLastError());
        FocSignService.destroy();

        // after destroy: no service until init starts them again, the ISAPI server with them
        assertNull(FocSignService.getService(FocSignService.SERVICE_STORAGE));
        assertEquals("1002: not initialised, call init first", FocSignService.getLastError());
        FocSignService.init(app);
        List<Integer> status = new ArrayList<>();
        // A listener registered after init gets the current status at once, so the list holds 1
        // before destroy is called.
        CommunicateApi.get().setOnEventChangeListener(new OnEventListener() {
            @Override
            public void onStatus(ServerStatus s) {
                status.add(s.getStatus());
            }

            @Override
            public RemoteData onServerData(RemoteData data) {
                return null;
            }
        });
        assertEquals(List.of(1), status);
        FocSignService.destroy();
        assertEquals(List.of(1, 0), status);
    }
}
