package com.hikvision.smarteyes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.ParcelFileDescriptor;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.db.FaceDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SmartFaceServiceTest {

    @Test
    public void startsBindsAnswersAndStops() throws Exception {
        FaceServiceHost host = FaceServiceHost.start("solo", 3);
        assertNotNull(host.face.getFaceConfig());
        byte[] list = "[\"uuid-a\",\"uuid-b\"]".getBytes(StandardCharsets.UTF_8);
        File f = File.createTempFile("list", ".json");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(list);
        }
        host.face.delAllFaceData();
        assertEquals(0, host.face.addCloudFaceList(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), list.length));
        assertEquals(2, FaceDBHelper.get().queryAllData(null).size());
        host.stop();
    }
}
