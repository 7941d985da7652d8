/*
 * Runs a background worker that reads calibration factors from the properties file and turns them
 * into static scale and offset values. It then logs in to the calibration camera and repeatedly
 * captures a JPEG frame together with its appended float data. Each decoded float array is sized
 * from the JPEG's width times height and pushed into the static queue, which keeps the five newest
 * arrays. start launches the worker once; stop interrupts it, waits for it to end and then logs
 * out with the stored login id. The scalers, offsets and queue are static, so every instance
 * shares them.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.hikvision.smarteyes.util.HCNetUtils;
import com.hikvision.smarteyes.util.hcnet.HCNetSDKByJNA;
import com.hikvision.smarteyes.util.hcnet.HCNetSDKJNAInstance;
import com.sun.jna.Memory;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 用于获取相机一帧画面及相位信息，并将相位数据存放于队列中。
 */
public class CalibrationThread implements Runnable {
    private static String TAG = CalibrationThread.class.toString();
    private Thread worker;

    public static ArrayBlockingQueue<float[]> queue = new ArrayBlockingQueue<>(5);

    private long time;
    public static float HorScaler = 1.0f;
    public static float VerScaler = 1.0f;
    public static float OffsetX = 0;
    public static float OffsetY = 0;
    String Kx;
    String Ky;
    String xOffset;
    String yOffset;

    /**
     * Creates a thread only when none is held, so repeated start calls without stop are ignored.
     */
    public void start() {
        if (worker == null) {
            worker = new Thread(this, "CalibrationThread");
            worker.start();
        }
    }

    /**
     * The interrupt is seen either in the login sleep or at the top of the capture loop. A capture
     * already in progress therefore finishes before the thread exits, and join blocks until then.
     */
    public void stop() {
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
            worker = null;
        }

        HCNetUtils.logout(loginId);
    }

    // 登陆NVR / IPC
    int loginId = -1;

    @Override
    public void run() {
        // Each value falls back to its default when the key is missing or blank. getProperties
        // rereads the file on every call, so each key is read up to three times.
        Kx = CalibrationUtil.getProperties("Kx") != null && !CalibrationUtil.getProperties("Kx").trim().isEmpty() ? CalibrationUtil.getProperties("Kx") : "0.16";
        Ky = CalibrationUtil.getProperties("Ky") != null && !CalibrationUtil.getProperties("Ky").trim().isEmpty() ? CalibrationUtil.getProperties("Ky") : "0.16";
        xOffset = CalibrationUtil.getProperties("deviationX") != null && !CalibrationUtil.getProperties("deviationX").trim().isEmpty() ? CalibrationUtil.getProperties("deviationX") : "99";
        yOffset = CalibrationUtil.getProperties("deviationY") != null && !CalibrationUtil.getProperties("deviationY").trim().isEmpty() ? CalibrationUtil.getProperties("deviationY") : "7";
        // With the defaults Kx = Ky = 0.16: HorScaler = 120 / (0.16 × 1920) = 120 / 307.2 ≈ 0.3906
        // and VerScaler = 160 / (0.16 × 1080) = 160 / 172.8 ≈ 0.9259. A non-numeric value makes
        // parseFloat throw NumberFormatException, which ends the thread before login.
        HorScaler = 120f / (Float.parseFloat(Kx) * 1920f);
        VerScaler = 160f / (Float.parseFloat(Ky) * 1080f);
        // The offsets use the same denominators; with the defaults, OffsetX = 99 / 307.2 ≈ 0.3223
        // and OffsetY = 7 / 172.8 ≈ 0.0405.
        OffsetX = Float.parseFloat(xOffset) / (Float.parseFloat(Kx) * 1920f);
        OffsetY = Float.parseFloat(yOffset) / (Float.parseFloat(Ky) * 1080f);

        // Tries to log in every 5 s until login returns a non-negative id. An interrupt from stop()
        // during the sleep, or one that arrives before it, ends the thread.
        while (true) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            loginId = HCNetUtils.login(DevCons.CAMERA_IP, 8000, "admin", "PASSWORD");
            if (loginId < 0) {
                continue;
            }
            break;
        }

        if (loginId > -1) {
            // Thread.interrupted clears the flag as it reads it, so the loop ends at the first
            // check after stop() interrupts.
            while (!Thread.interrupted()) {
                time = System.currentTimeMillis();
                HCNetSDKByJNA.NET_DVR_JPEGPICTURE_WITH_APPENDDATA jpegp = new HCNetSDKByJNA.NET_DVR_JPEGPICTURE_WITH_APPENDDATA();

                // 为图片及相位数据预先分配缓冲区
                jpegp.pJpegPicBuff.setPointer(new Memory(2 * 1024 * 1024));
                jpegp.pP2PDataBuff.setPointer(new Memory(2 * 1024 * 1024));
                jpegp.pVisiblePicBuff.setPointer(new Memory(4 * 1024 * 1024));
                // On success the SDK call fills the three buffers and sets dwJpegPicLen and
                // dwP2PDataLen, which bound the copies below.
                boolean result = HCNetSDKJNAInstance.getInstance().NET_DVR_CaptureJPEGPicture_WithAppendData(loginId, 1, jpegp);
                Log.i(TAG, "result = " + result);
                if (result) {
                    byte[] jpegpByte = jpegp.pJpegPicBuff.getPointer().getByteArray(0, jpegp.dwJpegPicLen);
                    byte[] p2pByte = jpegp.pP2PDataBuff.getPointer().getByteArray(0, jpegp.dwP2PDataLen);
                    if (jpegpByte != null && p2pByte != null && jpegpByte.length > 0 && p2pByte.length > 0) {
                        int length = jpegpByte.length;
                        Bitmap bm = BitmapFactory.decodeByteArray(jpegpByte, 0, length);
                        if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
                            // Allocates one float per pixel of the decoded JPEG, so the appended
                            // data is expected to fit in width × height floats.
                            float[] phaseMapData = new float[bm.getWidth() * bm.getHeight()];

                            // 每4字节按小端序还原为一个float相位值
                            int index = 0;
                            while (index < p2pByte.length) {
                                // Masking each partial result removes the sign extension of the
                                // previous byte before the next byte is ORed in. For example,
                                // bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
                                int tmp = p2pByte[index + 0] & 0x000000FF | p2pByte[index + 1] << 8;
                                tmp = tmp & 0x0000FFFF | p2pByte[index + 2] << 16;
                                tmp = tmp & 0x00FFFFFF | p2pByte[index + 3] << 24;
                                float value = Float.intBitsToFloat(tmp);
                                phaseMapData[(index / 4)] = value;
                                index += 4;
                            }
                            // Polling the oldest array first keeps at most five entries, so add
                            // from this thread does not meet a full queue.
                            if(queue.size() == 5){
                                queue.poll();
                            };
                            queue.add(phaseMapData);
                        }
                    }
                } else {
                    // Only the error code is logged; the loop moves on to the next capture with no
                    // delay.
                    Log.e(TAG, "NET_DVR_GetLastError = " + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
                }
                // Logs the duration of one capture-and-decode pass.
                Log.e(TAG, "time = " + (System.currentTimeMillis() - time));
            }
            Log.d(TAG, "CalibrationThread stopped !");
        }
    }
}
