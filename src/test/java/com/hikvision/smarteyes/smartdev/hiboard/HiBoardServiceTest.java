package com.hikvision.smarteyes.smartdev.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.aidl.IFaceDataListener;
import com.hikvision.smarteyes.db.FaceDBHelper;
import com.hikvision.smarteyes.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import standin.hcnet.HiBoard;
import standin.hcnet.IpCamera;

/**
 * The HiBoard jobs through the running service, as a client uses them: login, alarm server, model
 * building by the board, a capture during a compare task, the stream forwarded to the board, the
 * board's version read, calibration phase maps from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class HiBoardServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final IFaceDataListener listener = new IFaceDataListener.Stub() {
        @Override
        public void faceDataCall(int type, int cmd, String data, ParcelFileDescriptor pfd) {
            calls.add(type + " " + cmd + " " + data);
        }
    };

    static File picture(File file, IntBinaryOperator gray) throws Exception {
        BufferedImage img = new BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 200; x++) {
                img.setRGB(x, y, gray.applyAsInt(x, y) * 0x010101);
            }
        }
        ImageIO.write(img, "jpg", file);
        return file;
    }

    private boolean called(String start, String part) {
        return calls.stream().anyMatch(c -> c.startsWith(start) && c.contains(part));
    }

    @Test
    public void hiboardJobs() throws Exception {
        File a = picture(tmp.newFile("a.jpg"), (x, y) -> x * 255 / 200);
        File b = picture(tmp.newFile("b.jpg"), (x, y) -> y * 255 / 240);
        System.setProperty("camera.picture", picture(tmp.newFile("camera.jpg"), (x, y) -> x * 255 / 200).getPath());
        System.setProperty("melrovo.magic.key.1", "0123456789abcdef");
        HiBoard board = new HiBoard("build 20200506 app");
        board.start();
        IpCamera camera = new IpCamera(8000);
        camera.start();
        CalibrationThread.queue.clear();
        FaceServiceHost host = FaceServiceHost.start("hiboard", 3);
        try {
            // registering the listener logs in to the board and starts the alarm server
            assertEquals(0, host.face.RegisterFaceDataListener(listener));
            assertTrue("login", FaceServiceHost.idleUntil(() -> HiBoardMgr.get().getLoginId() >= 0, 10000));
            assertNotNull(HiAlarmServer.getInstance().serverThread);

            // the upgrade thread records the board's version and, as it is current, leaves it
            assertTrue("version", FaceServiceHost.idleUntil(() -> String.valueOf(FileUtils.readVersionInfo())
                    .contains("build 20200506 app"), 10000));

            // two pictures built: their features come back from the board
            byte[] list = ("[{\"picPath\":\"" + a + "\",\"faceUuid\":\"hiboard-a\"},"
                    + "{\"picPath\":\"" + b + "\",\"faceUuid\":\"hiboard-b\"}]").getBytes(StandardCharsets.UTF_8);
            File listFile = tmp.newFile("list.json");
            Files.write(listFile.toPath(), list);
            assertEquals(1, host.face.faceBuildModel(ParcelFileDescriptor.open(listFile, ParcelFileDescriptor.MODE_READ_ONLY), list.length));
            assertTrue("build done", FaceServiceHost.idleUntil(() -> called("2 203 ", ""), 20000));
            byte[] modelA = Files.readAllBytes(new File("/data/FaceSdkDb/faceModel/hiboard-a").toPath());
            byte[] modelB = Files.readAllBytes(new File("/data/FaceSdkDb/faceModel/hiboard-b").toPath());
            assertEquals(DevCons.FACE_MODEL_LENGTH, modelA.length);
            assertFalse(java.util.Arrays.equals(modelA, modelB));
            assertEquals(2, FaceDBHelper.get().queryAllData(null).stream()
                    .filter(f -> f.getFaceUuid().startsWith("hiboard-")).count());

            // a compare task: the camera shows picture a, the board's capture names hiboard-a
            assertEquals(0, host.face.setFaceTask("{\"taskCmd\":6}"));
            assertTrue("capture " + calls, FaceServiceHost.idleUntil(() -> called("2 102 ", "\"faceUuid\":\"hiboard-a\""), 10000));

            // the live stream from a camera forwarded to the board, then stopped
            assertEquals(0, host.face.setParam("{\"paramType\":1,\"dataSrcParam\":3}"));
            assertEquals(0, host.face.setParam("{\"paramType\":2,\"ipcBean\":{\"ipAddress\":\"127.0.0.1\","
                    + "\"portNo\":8000,\"userName\":\"admin\",\"passWord\":\"pw\"}}"));
            assertTrue("stream", FaceServiceHost.idleUntil(() -> board.streamBytes() > 20000, 10000));
            assertEquals(0, host.face.setParam("{\"paramType\":2}"));
            Thread.sleep(1000);
            long forwarded = board.streamBytes();
            Thread.sleep(1000);
            assertEquals(forwarded, board.streamBytes());

            // the calibration thread fills the phase queue from the camera's picture
            assertTrue("phase map", FaceServiceHost.idleUntil(() -> !CalibrationThread.queue.isEmpty(), 15000));
            float[] phase = CalibrationThread.queue.peek();
            assertEquals(200 * 240, phase.length); // one value a pixel of the 200 x 240 picture
            assertEquals(20f, phase[0], 1f); // black at the left
            assertEquals(40f, phase[199], 1f); // white at the right of the first row
            assertEquals(20f, phase[200], 1f); // black again where the second row starts
            assertEquals(40f, phase[200 * 240 - 1], 1f); // the picture's last pixel
        } finally {
            host.stop();
            camera.stop();
            board.stop();
        }
    }
}
