/*
 * Drives the DataAccess object that FocSignService hands out, through a content provider bound to
 * DataAccessKt.URI_STRING. The first test uses the real StorageProvider: a put or single delete
 * that succeeds returns 4200, while deleting an array of keys and restoring return counts. The
 * second test binds a provider that refuses everything, to show the negative codes for bad
 * arguments and failed inserts, deletes and queries. setUp starts the service before each test and
 * tearDown destroys it after.
 */
package com.melrovo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melrovo.focsignservice.FocSignService;
import com.melrovo.storage.bean.ServerParam;
import com.melrovo.storage.provider.StorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
    private DataAccess storage;

    @Before
    public void setUp() {
        System.setProperty("communicate.isapi.host", "127.0.0.1");
        System.setProperty("communicate.isapi.port", "0");
        // Set together with the host and port, before init, which is the only point where
        // DataAccess is fetched.
        System.setProperty("melrovo.magic.key.1", "k3y-for-tests-16");
        Application app = RuntimeEnvironment.getApplication();
        FocSignService.init(app);
        storage = (DataAccess) FocSignService.getService(FocSignService.SERVICE_STORAGE);
    }

    @After
    public void tearDown() {
        FocSignService.destroy();
    }

    @Test
    public void putGetDeleteRestoreAndObserveThroughTheProvider() {
        // Binds the real StorageProvider to the URI that DataAccess writes to, before any put.
        Robolectric.setupContentProvider(StorageProvider.class, DataAccessKt.URI_STRING);
        List<String> changed = new ArrayList<>();
        // The observer watches only "volume" and receives the key as its uri argument, so the list
        // ends up holding "volume" alone.
        storage.registerDataObserver(new String[]{"volume"}, new DataObserver() {
            @Override
            public void dataChanged(boolean selfChange, String uri) {
                changed.add(uri);
            }

            @Override
            public void dataRestore() {
            }
        });

        assertEquals(4200, storage.putString("name", "door 1"));
        assertEquals("door 1", storage.getString("name", null));
        // The third argument stores the value encrypted: getString gives back something other than
        // "1234", and getEncryptString decrypts it.
        assertEquals(4200, storage.putString("pin", "1234", true));
        assertNotEquals("1234", storage.getString("pin", null));
        assertEquals("1234", storage.getEncryptString("pin", null));
        assertEquals(4200, storage.putInt("volume", 7));
        assertEquals(7, storage.getInt("volume", 0));
        assertEquals(List.of("volume"), changed);
        assertEquals(4200, storage.putBoolean("on", true));
        assertTrue(storage.getBool("on", false));
        assertEquals(4200, storage.putFloat("scale", 1.5f));
        assertEquals(1.5f, storage.getFloat("scale", 0f), 0f);

        // The setters chain, so one expression builds the whole object.
        ServerParam param = new ServerParam().setUserName("admin").setPassword("pass-1").setPort(7660);
        assertEquals(4200, storage.putObject("server", param));
        String json = storage.getDataString("server");
        // The stored JSON must not show the user name or the password, yet getData recovers both.
        assertFalse(json, json.contains("admin") || json.contains("pass-1"));
        ServerParam back = storage.getData("server", ServerParam.class);
        assertEquals("admin", back.getUserName());
        assertEquals("pass-1", back.getPassword());
        assertEquals(7660, back.getPort());
        assertEquals(param, back);
        // setPort changes the object read back and returns it, so the equality that held a line
        // earlier now fails.
        assertNotEquals(param, back.setPort(7661));

        assertEquals(4200, storage.deleteValue("name"));
        assertEquals("gone", storage.getString("name", "gone"));
        // The array form returns how many keys were removed, here 2 of 3, because "missing" was
        // never stored.
        assertEquals(2, storage.deleteValue(new String[]{"on", "scale", "missing"}));
        assertEquals(-1f, storage.getFloat("scale", -1f), 0f);

        // restore deletes the flagged keys only
        storage.putString("r1", "x", false, true);
        storage.putInt("r2", 2, true);
        assertEquals(2, storage.restoreData());
        assertEquals(0, storage.getInt("r2", 0));
        assertEquals(7, storage.getInt("volume", 0));
        // With no flagged keys left, a second restore reports -4208 instead of 0.
        assertEquals(-4208, storage.restoreData());
    }

    @Test
    public void nullKeysValuesAndARefusingProviderGiveErrorCodes() {
        // The real provider is not bound here, so every insert, delete and query meets
        // RefusingProvider.
        Robolectric.setupContentProvider(RefusingProvider.class, DataAccessKt.URI_STRING);
        // These codes differ from the -4204 that a refused insert gives below, so null keys
        // (-4202) and null values (-4201) are turned away without the refused insert's code.
        assertEquals(-4202, storage.putString(null, "v"));
        assertEquals(-4201, storage.putString("k", null));
        assertEquals(-4201, storage.putObject("k", null));
        assertEquals(-4202, storage.deleteValue((String) null));

        // insert answering null gives -4204; a delete answering -1 gives -4208 for one key and a
        // count of 0 for an array.
        assertEquals(-4204, storage.putInt("k", 1));
        assertEquals(-4208, storage.deleteValue("k"));
        assertEquals(0, storage.deleteValue(new String[]{"k"}));
        assertEquals(-4208, storage.restoreData());
        // A null cursor from query leaves getInt with the supplied default.
        assertEquals(5, storage.getInt("k", 5));
    }

    /** A provider that takes nothing: no uri for an insert, -1 for a delete, no cursor. */
    public static class RefusingProvider extends ContentProvider {
        /**
         * The provider is set up by Robolectric only when onCreate reports that it loaded, which
         * returning true does.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return -1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return -1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
