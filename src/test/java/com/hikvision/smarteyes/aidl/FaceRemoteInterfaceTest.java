package com.hikvision.smarteyes.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import com.google.gson.Gson;
import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.smartdev.android.Recognition;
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
import java.util.Arrays;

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

    @Test
    public void algorithmResultsInParamsComeBackToTheCaller() throws Exception {
        // 64x48 NV21: dark picture with a bright square from (16,12) to (47,35)
        byte[] nv21 = new byte[64 * 48 * 3 / 2];
        Arrays.fill(nv21, 64 * 48, nv21.length, (byte) 128);
        for (int y = 12; y < 36; y++) {
            Arrays.fill(nv21, y * 64 + 16, y * 64 + 48, (byte) 200);
        }
        assertEquals(0, host.face.CreateHandle(new CreateHandleParam(0, 1)));
        assertEquals(0, host.face.SendBytes(new SendBytesParam(nv21.length, nv21)));

        FrRectLandMarkDetectParam detect = new FrRectLandMarkDetectParam(0, Recognition.YUV_TYPE.YUV_NV21,
                nv21.length, 64, 48, Recognition.ROTATION_ANGLE.ROTATION0);
        assertEquals(0, host.face.FrRectLandMarkDetect(detect));
        assertEquals(1, detect.getRect_landmark_data().nFaceTargetNum);
        assertEquals(0.25f, detect.getRect_landmark_data().fXLeftFR[0], 1e-6f);
        assertEquals(0.5f, detect.getRect_landmark_data().fWidthFR[0], 1e-6f);

        FrBuildModel2Param build = new FrBuildModel2Param(0, 0);
        assertEquals(0, build.getOutData().nFaceModelDataLen);
        assertEquals(0, host.face.FrBuildModel2(build));
        assertEquals(272, build.getOutData().nFaceModelDataLen);
        assertTrue(build.getOutData().byFaceModelData.length >= 272);
    }

    /** The service's PFD answer: a 4-byte length, then that many bytes of text. */
    private static String readLengthPrefixed(ParcelFileDescriptor pfd) throws Exception {
        try (FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            byte[] head = new byte[4];
            assertEquals(4, fis.read(head));
            byte[] body = new byte[BytesUtils.recvBufToInt(head, 0, 4)];
            assertEquals(body.length, Math.max(0, fis.read(body)));
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
