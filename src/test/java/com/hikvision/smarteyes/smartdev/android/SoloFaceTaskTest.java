/*
 * Builds a two-face library from JPEG files through faceBuildModel, starts task 3, and sends NV21
 * frames; SoloSupport.DataListener records the service's data callbacks. The first test reads
 * compare results from that listener, then reads a face's picture and model back through
 * descriptors the way a client does, and deletes it. The second test starts task 1 and checks that
 * face rectangles reach an IFaceRectListener. SoloSupport supplies the pictures, files,
 * descriptors and frame size W × H.
 */
package com.hikvision.smarteyes.smartdev.android;

import static com.hikvision.smarteyes.smartdev.android.SoloSupport.H;
import static com.hikvision.smarteyes.smartdev.android.SoloSupport.W;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.aidl.IFaceCompareListener;
import com.hikvision.smarteyes.aidl.IFaceRectListener;
import com.hikvision.smarteyes.db.PfdInfo;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Solo device: pictures built into the face library, then task 3 compares frames with it. */
@RunWith(RobolectricTestRunner.class)
public class SoloFaceTaskTest {

    @Test
    public void builtFacesAreFoundInFramesAndOthersAreNot() throws Exception {
        // Set before the host starts.
        System.setProperty("melrovo.magic.key.1", "0123456789abcdef");
        FaceServiceHost host = FaceServiceHost.start("solo", 3);
        SoloSupport.DataListener listener = new SoloSupport.DataListener();
        assertEquals(0, host.face.RegisterFaceDataListener(listener));

        JSONArray beans = new JSONArray();
        for (int kind = 0; kind < 2; kind++) {
            // Kinds 0 and 1 each become a JPEG file at quality 90, paired in the list with
            // faceUuid face-0 or face-1.
            String path = SoloSupport.file(SoloSupport.jpeg(SoloSupport.face(kind, W, H), 90)).getPath();
            beans.add(new JSONObject().fluentPut("picPath", path).fluentPut("faceUuid", "face-" + kind));
        }
        byte[] list = beans.toJSONString().getBytes();
        // faceBuildModel answers 1, and the finished build shows up later as a listener call with
        // cmd 203.
        assertEquals(1, host.face.faceBuildModel(SoloSupport.pfd(list), list.length));
        assertNotNull("build done", listener.await(0, 203, c -> true));
        // One result per picture, two here, each with errCode 0.
        JSONArray results = JSON.parseArray(SoloSupport.payload(host.face.getfaceBuildResult()));
        assertEquals(2, results.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(0, results.getJSONObject(i).getIntValue("errCode"));
        }
        String all = SoloSupport.payload(host.face.getAllCloudFace());
        assertTrue(all, all.contains("\"face-0\"") && all.contains("\"face-1\""));

        // Task 3 compares each following frame with the library.
        assertEquals(0, host.face.setFaceTask("{\"taskCmd\":3}"));

        // A frame of kind 1 must match face-1 with a similarity of at least 0.8 and a single entry
        // in list.
        JSONObject found = result(host, listener, 1);
        assertEquals("face-1", found.getString("faceId"));
        assertEquals(0, found.getIntValue("status"));
        assertTrue(found.getFloatValue("sim") >= 0.8f);
        assertEquals(1, found.getJSONArray("list").size());

        JSONObject unknown = result(host, listener, 2);
        // A kind-2 face is not in the library: status 1243 and no faceId.
        assertEquals(1243, unknown.getIntValue("status"));
        assertEquals(null, unknown.getString("faceId"));

        // a face's picture (2), model (3) or both (4), read as a client reads them; gone once deleted
        PfdInfo both = faceData(host, "face-0", 4);
        assertEquals("face-0", both.getCloudFaceInfo().getFaceUuid());
        // The model a client reads equals the file named by the face's uuid in the service's model
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("/data/FaceSdkDb/faceModel/face-0")), both.getModelData());
        assertArrayEquals(both.getPicData(), faceData(host, "face-0", 2).getPicData());
        assertArrayEquals(both.getModelData(), faceData(host, "face-0", 3).getModelData());
        assertEquals(0, host.face.delCloudFaceData("face-0"));
        // After the delete, a read of the picture finds no face info.
        assertNull(faceData(host, "face-0", 2).getCloudFaceInfo());
        host.stop();
    }

    @Test
    public void olderClientsGetTheFaceRectanglesOfADetectTask() throws Exception {
        FaceServiceHost host = FaceServiceHost.start("solo", 0);
        List<FACE_RECT_KEYLANDMARK_DATA> rects = new CopyOnWriteArrayList<>();
        // A compare listener is registered as well as the rect listener; its calls are ignored
        // here.
        assertEquals(0, host.face.RegisterListener(new IFaceCompareListener.Stub() {
            @Override
            public void faceCompareCall(int type, int id1, int id2, int rectnum, float fScore) {
            }
        }));
        assertEquals(0, host.face.RegisterFaceRectListener(new IFaceRectListener.Stub() {
            @Override
            public void faceRectCall(int type, FACE_RECT_KEYLANDMARK_DATA data) {
                rects.add(data);
            }
        }));
        // Task 1 reports face rectangles for each frame.
        assertEquals(0, host.face.setFaceTask("{\"taskCmd\":1}"));
        frame(host, SoloSupport.nv21(SoloSupport.face(0, W, H)));
        assertTrue(FaceServiceHost.idleUntil(() -> !rects.isEmpty(), 10000));
        assertEquals(1, rects.get(0).nFaceTargetNum);
        // The left edge of the face is at about a quarter of the frame width, within 0.02.
        assertEquals(0.25f, rects.get(0).fXLeftFR[0], 0.02f);
        // the client may ask for the rectangles as a list more than once
        assertEquals(1, rects.get(0).getRectDataList().size());
        assertEquals(1, rects.get(0).getRectDataList().size());
        // Task 0 ends the detect task before the host stops.
        assertEquals(0, host.face.setFaceTask("{\"taskCmd\":0}"));
        host.stop();
    }

    private static PfdInfo faceData(FaceServiceHost host, String uuid, int dataType) throws Exception {
        // dataType 2 reads the picture, 3 the model and 4 both, as the comment in the test lists.
        PfdInfo info = new PfdInfo(0, dataType);
        info.readPfdData(host.face.getCloudFaceData(uuid, dataType));
        return info;
    }

    /** Sends a frame of face picture kind and answers the SoloData of the compare result (cmd 0). */
    private static JSONObject result(FaceServiceHost host, SoloSupport.DataListener listener, int kind) throws Exception {
        // The call count before sending, so that await looks only at calls made after this frame.
        int from = listener.calls.size();
        frame(host, SoloSupport.nv21(SoloSupport.face(kind, W, H)));
        SoloSupport.Call call = listener.await(from, 0, c -> true);
        assertNotNull("compare result", call);
        return JSON.parseObject(call.data);
    }

    private static void frame(FaceServiceHost host, byte[] yuv) throws Exception {
        // dataType 0 with the frame's width and height describes the NV21 bytes that follow.
        String frame = "{\"dataType\":0,\"dataWidth\":" + W + ",\"dataHeight\":" + H + "}";
        assertEquals(0, host.face.setFrameData(SoloSupport.pfd(yuv), yuv.length, frame));
    }
}
