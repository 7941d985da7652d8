/*
 * Exercises the older handle API. A handle is taken with GetHandleID and CreateHandle, a picture
 * is uploaded with SendBytes in 64 KiB chunks, and a call on that handle then works on the
 * uploaded picture. Each call fills its param object with results, while compare callbacks land in
 * the compares list through the shared listener. The tests cover detection, model building and
 * library download followed by compare, running out of handles with a busy handle, and
 * card-picture compare. Handles stay with the algorithm across hosts, so a test frees those it
 * takes.
 */
package com.hikvision.smarteyes.smartdev.android;

import static com.hikvision.smarteyes.smartdev.android.SoloSupport.H;
import static com.hikvision.smarteyes.smartdev.android.SoloSupport.W;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.aidl.CreateHandleParam;
import com.hikvision.smarteyes.aidl.DestroyHandleParam;
import com.hikvision.smarteyes.aidl.FrCertBuildModelParam;
import com.hikvision.smarteyes.aidl.FrCertCompareParam;
import com.hikvision.smarteyes.aidl.FrBuildModel2Param;
import com.hikvision.smarteyes.aidl.FrBuildModelParam;
import com.hikvision.smarteyes.aidl.FrFaceCompareParam;
import com.hikvision.smarteyes.aidl.FrRectLandMarkDetectParam;
import com.hikvision.smarteyes.aidl.IFaceCompareListener;
import com.hikvision.smarteyes.aidl.SendBytesParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older handle API of a Solo device: pictures sent in chunks, results in params and listeners. */
@RunWith(RobolectricTestRunner.class)
public class SoloHandleApiTest {
    /**
     * Every picture in this class is passed as NV21.
     */
    private static final int NV21 = Recognition.YUV_TYPE.YUV_NV21;
    private final List<float[]> compares = new CopyOnWriteArrayList<>();
    private final IFaceCompareListener listener = new IFaceCompareListener.Stub() {
        @Override
        public void faceCompareCall(int type, int id1, int id2, int rectnum, float fScore) {
            // Each callback is stored as {type, id2, rectnum, fScore}, so index 1 is id2 and index
            // 2 is rectnum.
            compares.add(new float[]{type, id2, rectnum, fScore});
        }
    };

    @Test
    public void buildLibraryThenCompareReportsToTheListener() throws Exception {
        FaceServiceHost host = FaceServiceHost.start("solo", 0);
        assertEquals(0, host.face.RegisterListener(listener));
        int handle = host.face.GetHandleID();
        assertEquals(0, host.face.CreateHandle(new CreateHandleParam(handle, 1)));

        byte[] face = SoloSupport.nv21(SoloSupport.face(0, W, H));
        // The picture is uploaded before each call on the handle, as everywhere in this class.
        send(host, face);
        FrRectLandMarkDetectParam detect = new FrRectLandMarkDetectParam(handle, NV21, face.length, W, H, 0);
        assertEquals(0, host.face.FrRectLandMarkDetect(detect));
        FACE_RECT_KEYLANDMARK_DATA rect = detect.getRect_landmark_data();
        assertEquals(1, rect.nFaceTargetNum);
        assertEquals(0.25f, rect.fXLeftFR[0], 0.02f);
        // Both eyes lie right of the face's left edge, and the right eye lies right of the left
        // eye.
        assertTrue(rect.fLeftEyeX[0] > rect.fXLeftFR[0] && rect.fRightEyeX[0] > rect.fLeftEyeX[0]);

        send(host, face);
        FrBuildModelParam build = new FrBuildModelParam(handle, NV21, face.length, W, H, 0);
        assertEquals(0, host.face.FrBuildModel(build));
        // A built model is 272 bytes long.
        assertEquals(272, build.getOutData().nFaceModelDataLen);
        Recognition.FACE_MODEL_LIB_DATA lib = new Recognition.FACE_MODEL_LIB_DATA(1);
        // One library item with id 42 and the 272-byte model; getData serialises it for the
        // descriptor download.
        lib.setItemData(0, 42, 272, build.getOutData().byFaceModelData);
        byte[] libData = lib.getData();
        assertEquals(0, host.face.FrFaceModelLibDownload(SoloSupport.pfd(libData), libData.length));

        // The first matched id in the result must be 42.
        assertEquals(0, compare(host, handle, face).nFaceId[0] - 42);
        assertTrue(FaceServiceHost.idleUntil(() -> !compares.isEmpty(), 5000));
        // The listener carries the matched id 42 in rectnum and 0 in id2.
        assertEquals(Arrays.toString(compares.get(0)), 42, compares.get(0)[2], 0f);
        assertEquals(0, compares.get(0)[1], 0f);
        // A kind-2 face finds no match: nFaceNum is 0 and the listener gets
        // ARF_E_COMPARE_UNKNOW_FACE in id2.
        assertEquals(0, compare(host, handle, SoloSupport.nv21(SoloSupport.face(2, W, H))).nFaceNum);
        assertTrue(FaceServiceHost.idleUntil(() -> compares.size() == 2, 5000));
        assertEquals(Recognition.ARF_E_COMPARE_UNKNOW_FACE, compares.get(1)[1], 0f);
        host.stop();
    }

    @Test
    public void handlesRunOutAndABusyHandleRefusesASecondCall() throws Exception {
        // the handles stay with the algorithm across the tests of this class: those taken here are freed
        FaceServiceHost host = FaceServiceHost.start("solo", 0);
        List<Integer> taken = new ArrayList<>();
        // Takes ids until GetHandleID answers 1283, the answer once no handle is left; no more
        // than four are taken.
        for (int id = host.face.GetHandleID(); id != 1283; id = host.face.GetHandleID()) {
            taken.add(id);
            assertTrue(taken.size() <= 4);
        }
        assertEquals(1283, host.face.GetHandleID());

        int handle = 3;
        host.face.CreateHandle(new CreateHandleParam(handle, 1));
        int w = 1920, h = 1080;
        byte[] big = new byte[w * h * 3 / 2];
        Arrays.fill(big, (byte) 128);
        // Only luma rows are filled, and the chroma stays 128. Rows 270 to 809 get columns 480 to
        // 1439 set: rows below 540 to 240 and the rest to 16.
        for (int y = h / 4; y < h * 3 / 4; y++) {
            Arrays.fill(big, y * w + w / 4, y * w + w * 3 / 4, (byte) (y < h / 2 ? 240 : 16));
        }
        send(host, big);
        AtomicBoolean done = new AtomicBoolean();
        AtomicInteger busy = new AtomicInteger(-1);
        Thread comparing = new Thread(() -> {
            try {
                // The thread repeats full-HD compares, up to 100 of them, until the main thread
                // has seen the busy answer.
                for (int i = 0; i < 100 && busy.get() != Recognition.ANDROID_HANDLE_PROCESSING; i++) {
                    host.face.FrFaceCompare(new FrFaceCompareParam(handle, NV21, big.length, w, h, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            done.set(true);
        });
        comparing.start();
        // Stops once the compare thread is done or the busy answer has been seen.
        while (!done.get() && busy.get() != Recognition.ANDROID_HANDLE_PROCESSING) {
            // State 2 means a call is running on the handle. A second call on it, FrBuildModel2,
            // must then answer ANDROID_HANDLE_PROCESSING.
            if (host.face.GetHandleIDState(handle) == 2) {
                busy.set(host.face.FrBuildModel2(new FrBuildModel2Param(handle, 0)));
            }
        }
        comparing.join();
        assertEquals(Recognition.ANDROID_HANDLE_PROCESSING, busy.get());
        for (int id : taken) {
            host.face.DestroyHandle(new DestroyHandleParam(id));
            // Each destroyed handle reads state 0 again.
            assertEquals(0, host.face.GetHandleIDState(id));
        }
        host.stop();
    }

    @Test
    public void certificatePictureIsComparedWithTheFaceInAPicture() throws Exception {
        FaceServiceHost host = FaceServiceHost.start("solo", 0);
        assertEquals(0, host.face.RegisterListener(listener));
        int handle = host.face.GetHandleID();
        assertEquals(0, host.face.CreateHandle(new CreateHandleParam(handle, 1)));
        // the card's picture is small (the service keeps 19300 bytes for it)
        byte[] cert = SoloSupport.nv21(SoloSupport.face(0, 100, 120));
        // 20000 bytes exceed the 19300 kept for the card and answer 1003.
        assertEquals(1003, host.face.setCertParcelFileDescriptor(SoloSupport.pfd(new byte[20000]), 20000));
        assertEquals(0, host.face.setCertParcelFileDescriptor(SoloSupport.pfd(cert), cert.length));
        // The card's model is built from its 100 × 120 picture on the handle.
        assertEquals(0, host.face.FrCertBuildModel(new FrCertBuildModelParam(handle, NV21, cert.length, 100, 120)));

        // The same face kind as the card answers 0 with a similarity of at least 0.8. Kind 2
        // answers 118 with a lower similarity.
        assertTrue(certCompare(host, handle, 0, 0) >= 0.8f);
        assertTrue(certCompare(host, handle, 2, 118) < 0.8f);
        assertTrue(FaceServiceHost.idleUntil(() -> compares.size() == 2, 5000));
        // Card compares reach the listener with type 1.
        assertEquals(1, compares.get(0)[0], 0f);
        assertEquals(0, host.face.DestroyHandle(new DestroyHandleParam(handle)));
        host.stop();
    }

    /** Compares the card with a picture of face kind, sent as a descriptor; answers the similarity. */
    private static float certCompare(FaceServiceHost host, int handle, int kind, int expected) throws Exception {
        byte[] yuv = SoloSupport.nv21(SoloSupport.face(kind, W, H));
        // Here the picture goes in through a descriptor rather than through SendBytes chunks.
        assertEquals(0, host.face.setPicParcelFileDescriptor(SoloSupport.pfd(yuv), yuv.length));
        FrCertCompareParam param = new FrCertCompareParam(handle, NV21, yuv.length, W, H, 0);
        assertEquals(expected, host.face.FrCertCompare(param));
        return param.getResult().nFaceSim[0];
    }

    private static Recognition.FACE_COMPARE_RESULT compare(FaceServiceHost host, int handle, byte[] yuv) throws Exception {
        send(host, yuv);
        FrFaceCompareParam param = new FrFaceCompareParam(handle, NV21, yuv.length, W, H, 0);
        // Its return value is ignored; callers read the result from the param.
        host.face.FrFaceCompare(param);
        return param.getResult();
    }

    /** Uploads a picture in chunks, as SendBytes takes it. */
    private static void send(FaceServiceHost host, byte[] yuv) throws Exception {
        // A full-HD NV21 frame of 3,110,400 bytes is sent as 47 chunks of 65536 bytes and a last
        // one of 30,208. Every call carries the total length.
        for (int off = 0; off < yuv.length; off += 65536) {
            byte[] chunk = Arrays.copyOfRange(yuv, off, Math.min(yuv.length, off + 65536));
            assertEquals(0, host.face.SendBytes(new SendBytesParam(yuv.length, chunk)));
        }
    }
}
