/*
 * Drives the ID-card task through the data listener. With no card property set, task 5 reports a
 * read without data. Once the card text and photo path are put in system properties, the next read
 * carries the parsed fields and a photo descriptor. Task 4 then compares frames made from that
 * photo until a cmd 1 result arrives.
 */
package com.hikvision.smarteyes.smartdev.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.smarteyes.FaceServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Solo device with an ID-card reader: task 5 reads the card, task 4 compares its holder's face. */
@RunWith(RobolectricTestRunner.class)
public class SoloIdCardTest {

    @Test
    public void cardIsReadAndItsHolderMatches() throws Exception {
        // Cleared so the first read finds no card.
        System.clearProperty("certface.card");
        FaceServiceHost host = FaceServiceHost.start("solo", 3);
        SoloSupport.DataListener listener = new SoloSupport.DataListener();
        assertEquals(0, host.face.RegisterFaceDataListener(listener));

        // no reader: the task reports a read without a card
        assertEquals(0, host.face.setFaceTask("{\"taskCmd\":5}"));
        // A card read is a listener call with cmd 6.
        SoloSupport.Call none = listener.await(0, 6, c -> true);
        assertNotNull(none);
        assertNull(none.data);

        byte[] photo = SoloSupport.jpeg(SoloSupport.face(1, 48, 64), 50);
        // The photo, made at JPEG quality 50, must stay within 1024 bytes.
        assertTrue(photo.length <= 1024);
        System.setProperty("certface.card.photo", SoloSupport.file(photo).getPath());
        // Nine fields separated by "|". The checks below expect the first field as the name, the
        // fifth as the address, the sixth as the id number and the last as validEnd.
        System.setProperty("certface.card", "张三|男|汉|19900101|北京市东城区某街1号|110101199001011234|某公安局|20200101|20300101");
        // Waits only for calls after those already seen, and only for one that carries data.
        SoloSupport.Call read = listener.await(listener.calls.size(), 6, c -> c.data != null);
        assertNotNull("card read", read);
        JSONObject card = JSON.parseObject(read.data);
        assertEquals("张三", card.getString("name"));
        assertEquals("北京市东城区某街1号", card.getString("address"));
        assertEquals("110101199001011234", card.getString("idNumber"));
        assertEquals("20300101", card.getString("validEnd"));
        assertNotNull("card photo", read.pfd);

        assertEquals(0, host.face.setFaceTask("{\"taskCmd\":4}"));
        Bitmap holder = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // Frames are made from the decoded card photo, at the same 48 × 64 that the frame
        // description states.
        byte[] yuv = SoloSupport.nv21(holder);
        String frame = "{\"dataType\":0,\"dataWidth\":48,\"dataHeight\":64}";
        int from = listener.calls.size();
        SoloSupport.Call compared = null;
        // Up to 20 frames, each followed by up to 500 ms of waiting for a cmd 1 call after from.
        for (int i = 0; i < 20 && compared == null; i++) {
            host.face.setFrameData(SoloSupport.pfd(yuv), yuv.length, frame);
            FaceServiceHost.idleUntil(() -> listener.calls.stream().skip(from).anyMatch(c -> c.cmd == 1), 500);
            compared = listener.calls.stream().skip(from).filter(c -> c.cmd == 1).findFirst().orElse(null);
        }
        assertNotNull("certificate compare", compared);
        // Status 0 marks the holder as matching the card.
        assertEquals(0, JSON.parseObject(compared.data).getIntValue("status"));
        host.stop();
    }
}
