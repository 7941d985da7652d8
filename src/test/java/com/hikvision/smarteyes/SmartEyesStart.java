/*
 * Runs SmartFaceService end to end as one JUnit test and prints each call with its answer instead
 * of asserting. Listener calls are kept as text in calls, and the waits poll that list through
 * FaceServiceHost.idleUntil, which also runs the main looper that delivers them. The solo path
 * feeds generated face frames with setFrameData, and the hiboard path starts the board and camera
 * servers and lets a compare task report its captures. Everything started is stopped at the end,
 * the service before the servers it talks to.
 */
package com.hikvision.smarteyes;

import android.os.ParcelFileDescriptor;

import com.hikvision.smarteyes.aidl.IFaceDataListener;
import com.hikvision.smarteyes.smartdev.android.SoloSupport;
import com.melrovo.devsetting.FocSignSetManager;
import com.melrovo.devsetting.ITermConfigService;
import com.melrovo.devsetting.TermConfigService;
import com.melrovo.storage.provider.StorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.ManagingPlatform;
import standin.hcnet.HiBoard;
import standin.hcnet.IpCamera;

/**
 * The start: Robolectric plays the Android host. It registers what the host provides (the storage
 * provider, the term-config service, the platform and, for a HiBoard device, the board and camera
 * stand-ins, all on 127.0.0.1), creates and starts SmartFaceService, binds with interface_version 3
 * and, as a client through the binder, calls a few jobs and prints what comes back.
 * Run (README): mvn -q -B test -Dtest=SmartEyesStart -Dsmarteyes.device=solo|hiboard
 */
@RunWith(RobolectricTestRunner.class)
public class SmartEyesStart {
    /**
     * Each entry reads "type T, cmd C: data"; a copy-on-write list lets the wait conditions scan
     * it while the listener appends.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Test
    public void start() throws Exception {
        String device = System.getProperty("smarteyes.device", "solo");
        // Gives the key property a random 16-character value when none was supplied, so a value is
        // always present.
        if (System.getProperty("melrovo.magic.key.1") == null) {
            System.setProperty("melrovo.magic.key.1", UUID.randomUUID().toString().substring(0, 16));
        }
        Robolectric.setupContentProvider(StorageProvider.class, "com.melrovo.storage");
        ShadowServiceManager.addBinderService(FocSignSetManager.TERM_CONFIG_SERVICE, ITermConfigService.class,
                new TermConfigService(RuntimeEnvironment.getApplication()));
        ShadowSystemProperties.override("com.melrovo.devsetting", "1");
        ManagingPlatform platform = new ManagingPlatform(0);
        // The platform is started before its url() is copied into communicate.platform.url, ahead
        // of the service start that follows.
        platform.start();
        System.setProperty("communicate.platform.url", platform.url());
        System.setProperty("communicate.isapi.host", "127.0.0.1");
        System.setProperty("communicate.isapi.port", "0");
        File[] faces = {picture(0), picture(1), picture(2)};
        System.setProperty("camera.picture", faces[1].getPath());
        HiBoard board = new HiBoard("build 20200506 app");
        // Both are built for every device, but they are started and stopped only for hiboard.
        IpCamera camera = new IpCamera(8000);
        if (device.equals("hiboard")) {
            board.start();
            camera.start();
        }

        FaceServiceHost host = FaceServiceHost.start(device, 3);
        print("device", device);
        print("getVersionInfo", host.face.getVersionInfo());
        print("getFaceConfig", host.face.getFaceConfig());
        print("RegisterFaceDataListener", host.face.RegisterFaceDataListener(new IFaceDataListener.Stub() {
            @Override
            public void faceDataCall(int type, int cmd, String data, ParcelFileDescriptor pfd) {
                calls.add("type " + type + ", cmd " + cmd + ": " + data);
                System.out.println("  faceDataCall type " + type + ", cmd " + cmd + ": " + data);
            }
        }));
        // The condition never holds, so this always runs the main looper for the full 1.5 seconds.
        FaceServiceHost.idleUntil(() -> false, 1500);

        // The build list pairs the first two pictures' paths with the uuids face-0 and face-1, and
        // is sent as a descriptor together with its byte length.
        byte[] list = ("[{\"picPath\":\"" + faces[0] + "\",\"faceUuid\":\"face-0\"},"
                + "{\"picPath\":\"" + faces[1] + "\",\"faceUuid\":\"face-1\"}]").getBytes();
        print("faceBuildModel", host.face.faceBuildModel(SoloSupport.pfd(list), list.length));
        // The leading comma and trailing colon make the match exact for cmd 203, so a cmd such as
        // 2030 would not satisfy it.
        FaceServiceHost.idleUntil(() -> called(", cmd 203:"), 20000);
        print("getfaceBuildResult", read(host.face.getfaceBuildResult()));
        print("getAllCloudFace", read(host.face.getAllCloudFace()));

        if (device.equals("hiboard")) {
            // the board's camera shows face-1; a compare task reports its captures
            print("setFaceTask", host.face.setFaceTask("{\"taskCmd\":6}"));
            FaceServiceHost.idleUntil(() -> called(", cmd 102:"), 10000);
        } else {
            print("setFaceTask", host.face.setFaceTask("{\"taskCmd\":3}"));
            for (int kind = 1; kind <= 2; kind++) {
                // Only calls that arrive after this frame is sent count, so a cmd 0 reported for
                // the earlier face does not end the wait.
                int before = calls.size();
                byte[] yuv = SoloSupport.nv21(SoloSupport.face(kind, 120, 160));
                print("setFrameData face-" + kind, host.face.setFrameData(SoloSupport.pfd(yuv), yuv.length,
                        "{\"dataType\":0,\"dataWidth\":120,\"dataHeight\":160}"));
                FaceServiceHost.idleUntil(() -> calls.subList(before, calls.size()).stream()
                        .anyMatch(c -> c.contains(", cmd 0:")), 10000);
            }
        }
        print("setFaceTask stop", host.face.setFaceTask("{\"taskCmd\":0}"));
        host.stop();
        if (device.equals("hiboard")) {
            board.stop();
            camera.stop();
        }
        platform.stop();
        print("stopped", device);
    }

    private boolean called(String part) {
        return calls.stream().anyMatch(c -> c.contains(part));
    }

    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    private static File picture(int kind) throws Exception {
        return SoloSupport.file(SoloSupport.jpeg(SoloSupport.face(kind, 120, 160), 90));
    }

    /** The text of a service answer: a 4-byte length, then the data. */
    private static String read(ParcelFileDescriptor pfd) throws Exception {
        // Skips the 4-byte length and takes every byte after it as the text; a null answer gives
        // null.
        if (pfd == null) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            byte[] data = in.readAllBytes();
            return new String(data, 4, data.length - 4);
        }
    }
}
