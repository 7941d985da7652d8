/*
 * Drives the TerminalConfigManager singleton through the term-config binder service that
 * Robolectric's ShadowServiceManager serves, with FocSignService started before each test and
 * destroyed after it, so every test begins uninitialised. A call goes through only when the system
 * property "com.melrovo.devsetting" is "1" and the service is registered. A result of 0 means
 * success, 3000 means the property is unset or not "1", and 3010 means the service is missing.
 * Calls that return objects give null on failure, and the setters leave a "code: message" text in
 * FocSignService.getLastError.
 */
package com.melrovo.devsetting.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrovo.devsetting.ComponentMeta;
import com.melrovo.devsetting.FocSignSetManager;
import com.melrovo.devsetting.ITermConfigService;
import com.melrovo.devsetting.NtpServer;
import com.melrovo.devsetting.Request;
import com.melrovo.devsetting.Settings;
import com.melrovo.devsetting.TermConfigService;
import com.melrovo.focsignservice.FocSignService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TerminalConfigManagerTest {
    /**
     * Fetched once when the test object is built, so both tests call the same singleton.
     */
    private final TerminalConfigManager manager = TerminalConfigManager.getInstance();
    private Application app;

    @Before
    public void setUp() {
        // Both properties are set before FocSignService.init, as every test class here does before
        // starting it.
        System.setProperty("communicate.isapi.host", "127.0.0.1");
        System.setProperty("communicate.isapi.port", "0");
        app = RuntimeEnvironment.getApplication();
        FocSignService.init(app);
    }

    @After
    public void tearDown() {
        FocSignService.destroy();
    }

    @Test
    public void settingsAreSetAndReadThroughTheService() {
        // The property and the binder must both be in place before the first manager call; the
        // second test shows 3000 without the property and 3010 without the service.
        ShadowSystemProperties.override("com.melrovo.devsetting", "1");
        ShadowServiceManager.addBinderService(FocSignSetManager.TERM_CONFIG_SERVICE,
                ITermConfigService.class, new TermConfigService(app));
        // The object handed out under SERVICE_SET is the Settings API itself, not a copy.
        assertSame(Settings.getApi(), FocSignService.getService(FocSignService.SERVICE_SET));
        assertEquals(0, manager.isConfigServiceAvailable());

        assertEquals(0, manager.setVolume(6));
        assertEquals(6, manager.getVolume());
        assertEquals(0, manager.setEnableDviMode(1));
        assertEquals(1, manager.getDviMode());
        assertEquals(0, manager.setEnableScaleMode(2));
        assertEquals(2, manager.getScaleMode());
        assertEquals(0, manager.setNtpServer(new NtpServer("127.0.0.1", 123)));
        assertEquals("127.0.0.1", manager.getNtpServer().getAddress());
        assertEquals(123, manager.getNtpServer().getPort());
        // A request with a null value reads back the value stored by the previous request, so the
        // value "on" comes back twice.
        assertEquals("on", manager.transConfig(new Request("door", "on")).getValue());
        assertEquals("on", manager.transConfig(new Request("door", null)).getValue());

        // The |= keeps a match found at any position in the list; the test only needs the app's
        // own package to appear once somewhere.
        boolean listed = false;
        for (ComponentMeta meta : manager.getComponentList()) {
            listed |= app.getPackageName().equals(meta.getPackageName());
        }
        assertTrue(listed);
        // Setting the auto-start list with one entry leaves exactly that one entry, named by the
        // app's package.
        assertEquals(0, manager.setAutoStartComponentList(new ComponentMeta(app.getPackageName(), "1.0")));
        List<ComponentMeta> autoStart = manager.getAutoStartComponentList();
        assertEquals(1, autoStart.size());
        assertEquals(app.getPackageName(), autoStart.get(0).getPackageName());

        // recoveryDefaultParam resets the volume to 0 and clears the NTP server to null, which
        // shows the values set above are not kept.
        assertEquals(0, manager.recoveryDefaultParam());
        assertEquals(0, manager.getVolume());
        assertNull(manager.getNtpServer());
    }

    @Test
    public void answers3000WithThePropertyOffAnd3010WithNoService() {
        // With no override the property is unset, and that gives the same 3000 as an explicit "0".
        assertEquals(3000, manager.isConfigServiceAvailable());
        ShadowSystemProperties.override("com.melrovo.devsetting", "0");
        assertEquals(3000, manager.isConfigServiceAvailable());

        ShadowSystemProperties.override("com.melrovo.devsetting", "1");
        // The property is on here, so only the missing binder accounts for the 3010 answers below.
        ShadowServiceManager.setServiceAvailability(FocSignSetManager.TERM_CONFIG_SERVICE, false);
        assertEquals(3010, manager.isConfigServiceAvailable());
        // A failing setter returns the code and records the matching text, while getComponentList
        // and transConfig return null instead of a code.
        assertEquals(3010, manager.setVolume(5));
        assertEquals("3010: the term-config service is not available", FocSignService.getLastError());
        assertNull(manager.getComponentList());
        assertNull(manager.transConfig(new Request("door", null)));
    }
}
