package com.hikvision.smarteyes.smartdev.android;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.aidl.IFaceDataListener;
import com.hikvision.smarteyes.util.YuvUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** Pictures, data transfer and a face data listener for the Solo tests. */
public final class SoloSupport {
    static final int W = 120;
    static final int H = 160;

    /** A patterned face on grey: 0 bright above and dark below, 1 bright left and dark right, 2 checkerboard. */
    public static Bitmap face(int kind, int w, int h) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = x >= w / 4 && x < w * 3 / 4 && y >= h / 5 && y < h * 4 / 5;
                boolean bright = kind == 0 ? y < h / 2 : kind == 1 ? x < w / 2 : (x * 8 / w + y * 8 / h) % 2 == 0;
                px[y * w + x] = !in ? 0xff808080 : bright ? 0xfff0f0f0 : 0xff101010;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    public static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static byte[] nv21(Bitmap bitmap) {
        return YuvUtil.bitmapToNV21(bitmap).data;
    }

    public static File file(byte[] data) throws Exception {
        File file = File.createTempFile("solo", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file;
    }

    /** The data in a descriptor, as a client hands it over. */
    public static ParcelFileDescriptor pfd(byte[] data) throws Exception {
        return ParcelFileDescriptor.open(file(data), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The payload of a service answer: a 4-byte length (lowest byte first), then the data. */
    static String payload(ParcelFileDescriptor pfd) throws Exception {
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            byte[] data = in.readAllBytes();
            return new String(data, 4, data.length - 4);
        }
    }

    static final class Call {
        final int cmd;
        final String data;
        final ParcelFileDescriptor pfd;

        Call(int cmd, String data, ParcelFileDescriptor pfd) {
            this.cmd = cmd;
            this.data = data;
            this.pfd = pfd;
        }
    }

    /** Keeps every faceDataCall it gets. */
    static final class DataListener extends IFaceDataListener.Stub {
        final List<Call> calls = new CopyOnWriteArrayList<>();

        @Override
        public void faceDataCall(int type, int cmd, String data, ParcelFileDescriptor pfd) {
            calls.add(new Call(cmd, data, pfd));
        }

        /** The first call (from index from) with this cmd that matches, waiting up to 10 s; null if none. */
        Call await(int from, int cmd, Predicate<Call> match) {
            Call[] found = new Call[1];
            FaceServiceHost.idleUntil(() -> {
                for (int i = from; i < calls.size(); i++) {
                    Call call = calls.get(i);
                    if (call.cmd == cmd && match.test(call)) {
                        found[0] = call;
                        return true;
                    }
                }
                return false;
            }, 10000);
            return found[0];
        }
    }

    private SoloSupport() {
    }
}
