/*
 * Starts the face service and checks four things: its interface answers, a toast event posted on
 * the default EventBus shows its string, and stopping the host unregisters the service from the
 * bus.
 */
package com.hikvision.smarteyes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.R;
import com.hikvision.smarteyes.data.EventMessage;
import com.hikvision.smarteyes.data.EventType;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartFaceServiceTest {

    @Test
    public void startsBindsAnswersToastsAndStops() throws Exception {
        FaceServiceHost host = FaceServiceHost.start("solo", 3);
        // The service instance itself, used for getString and the registration check below.
        SmartFaceService service = host.controller.get();
        assertNotNull(host.face.getFaceConfig());

        // a toast event shows its string
        EventBus.getDefault().post(new EventMessage(EventType.EventType_Toast, R.string.toast_face_update_done));
        // The toast shows only once the event is handled, so the looper runs until it appears or 5
        // s pass.
        assertTrue(FaceServiceHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(service.getString(R.string.toast_face_update_done), ShadowToast.getTextOfLatestToast());

        host.stop();
        assertFalse(EventBus.getDefault().isRegistered(service));
    }
}
