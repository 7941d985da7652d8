package com.hikvision.smarteyes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hikvision.smarteyes.FaceServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartFaceServiceTest {

    @Test
    public void startsBindsAnswersAndStops() throws Exception {
        FaceServiceHost host = FaceServiceHost.start("solo", 3);
        String config = host.face.getFaceConfig();
        assertNotNull(config);
        assertTrue(host.face.getVersionInfo() != null);
        host.stop();
    }
}
