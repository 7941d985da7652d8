/*
 * Binds a fresh solo service before each test and stops it afterwards, then round-trips the face
 * configuration as JSON and the cloud face list through file descriptors. A similarity of 0.3 is
 * refused with 1210 and leaves the stored 0.9 unchanged. After delAllFaceData the list answer is
 * empty, and a list added from a file comes back byte for byte.
 */
package com.hikvision.smarteyes.aidl;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.google.gson.Gson;
import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.smartdev.data.FaceConfig;
import com.hikvision.smarteyes.util.BytesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A client bound to the running service, calling through the AIDL proxy (Parcels, not the stub).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRemoteInterfaceTest {
    private FaceServiceHost host;

    @Before
    public void start() {
        host = FaceServiceHost.start("solo", 3);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void faceConfigAndLibraryListRoundTrip() throws Exception {
        FaceConfig config = new Gson().fromJson(host.face.getFaceConfig(), FaceConfig.class);
        assertEquals(0.8f, config.getFaceSim(), 0f);
        config.setFaceSim(0.9f);
        assertEquals(0, host.face.setFaceConfig(new Gson().toJson(config)));
        config.setFaceSim(0.3f);
        assertEquals(1210, host.face.setFaceConfig(new Gson().toJson(config)));
        assertEquals(0.9f, new Gson().fromJson(host.face.getFaceConfig(), FaceConfig.class).getFaceSim(), 0f);

        assertEquals(0, host.face.delAllFaceData());
        assertEquals("", readLengthPrefixed(host.face.getAllCloudFace()));
        byte[] list = "[\"uuid-a\",\"uuid-b\"]".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("list", ".json");
        Files.write(file.toPath(), list);
        assertEquals(0, host.face.addCloudFaceList(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), list.length));
        assertEquals("[\"uuid-a\",\"uuid-b\"]", readLengthPrefixed(host.face.getAllCloudFace()));
    }

    /** The service's PFD answer: a 4-byte length, then that many bytes of text. */
    private static String readLengthPrefixed(ParcelFileDescriptor pfd) throws Exception {
        // The AutoCloseInputStream closes the descriptor when the stream closes. The body is read
        // in one call, so a shorter read fails the length check; Math.max turns an end-of-stream
        // -1 into 0, which lets an empty body pass.
        try (FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            byte[] head = new byte[4];
            assertEquals(4, fis.read(head));
            // The head becomes the body length through BytesUtils.recvBufToInt; an empty list
            // gives 0 and the text "".
            byte[] body = new byte[BytesUtils.recvBufToInt(head, 0, 4)];
            assertEquals(body.length, Math.max(0, fis.read(body)));
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
