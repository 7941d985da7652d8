package standin.hcnet;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.smartdev.hiboard.FacePicHeader;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceSrc;
import com.hikvision.smarteyes.util.BytesUtils;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HiBoard face board (a device this machine lacks). It plays the board's side of
 * the app's own protocol, on loopback: login, heartbeat and parameter buffers on port 8008 (through
 * the network SDK stand-in, command codes as HCNetUtils sends them), the version buffer that
 * UpgradeMgr parses, the face library and pictures as large data, the firmware upload with its state
 * and progress, and the forwarded live stream on port 8010. Alarms go to the app's alarm server
 * (DevCons.ALARM_IP, port 8009), one packet per AlarmHeader, each acknowledged per AlarmRetHeader:
 * the feature of a picture sent to build (type 4) and a capture while a face task runs (type 3).
 * A feature is 68 floats computed from the picture: its brightness on an 8 x 8 grid, centred and
 * scaled, then width, height, mean and spread; two features match by the correlation of their grids.
 * The capture's picture is the last frame sent (source 2) or the camera's (setting camera.picture).
 */
public class HiBoard extends Device {
    private static final int CMD_BEAT = 0x117001, CMD_SET_DATA = 0x117002, CMD_GET_DATA = 0x117003;
    private static final int GRID = 8;

    private final String appVersion;
    private int faceMode;
    private boolean capture;
    private int source = 1;
    private float similarity = 0.8f;
    private final Map<Integer, float[]> library = new LinkedHashMap<>();
    private byte[] frame;
    private int frameWidth, frameHeight, frameSeq, reportedSeq;
    private int upgradeTotal, upgradeReceived, upgradeState, firmwareSize;
    private long streamBytes;
    private Socket alarm;
    private final Object alarmLock = new Object();

    public HiBoard(String appVersion) {
        super(DevCons.BOARD_LOGIN_PORT);
        this.appVersion = appVersion;
    }

    @Override
    public void start() throws IOException {
        super.start();
        ServerSocket streams = new ServerSocket(8010, 5, InetAddress.getLoopbackAddress());
        keep(streams);
        thread("board-stream", () -> {
            while (isRunning()) {
                try {
                    Socket s = streams.accept();
                    keep(s);
                    thread("board-stream-in", () -> readStream(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread("board-capture", () -> {
            while (isRunning()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                int seq;
                synchronized (this) {
                    seq = faceMode == 2 && capture ? frameSeq : reportedSeq;
                }
                if (seq != reportedSeq) {
                    reportedSeq = seq;
                    reportCapture(seq);
                }
            }
        });
    }

    /** Bytes of forwarded stream payload received on port 8010. */
    public synchronized long streamBytes() {
        return streamBytes;
    }

    /** Size of the last firmware package received whole (0: none). */
    public synchronized int firmwareSize() {
        return firmwareSize;
    }

    @Override
    protected byte[] channels() {
        return new byte[]{1, 1, 0, 0, 0};
    }

    @Override
    protected synchronized byte[] handle(int cmd, byte[] payload, DataOutputStream out) {
        ByteBuffer in = ByteBuffer.wrap(payload);
        if (cmd == Wire.UPGRADE) {
            int total = in.getInt();
            if (upgradeState != 2 || total != upgradeTotal) {
                upgradeTotal = total;
                upgradeReceived = 0;
                upgradeState = 2;
            }
            upgradeReceived += in.remaining();
            if (upgradeReceived >= upgradeTotal) {
                upgradeState = upgradeTotal > 0 ? 1 : 3;
                firmwareSize = upgradeReceived;
            }
            return new byte[0];
        }
        if (cmd == Wire.UPGRADE_STATE) {
            int progress = upgradeTotal == 0 ? 0 : (int) (100L * upgradeReceived / upgradeTotal);
            return ByteBuffer.allocate(8).putInt(upgradeState).putInt(progress).array();
        }
        if (cmd == Wire.REBOOT) {
            forgetLogins();
            faceMode = 0;
            capture = false;
            upgradeState = 0;
            return new byte[0];
        }
        if (cmd != Wire.TRANS) {
            return null;
        }
        int command = in.getInt();
        byte[] data = new byte[in.remaining()];
        in.get(data);
        if (command == CMD_BEAT) {
            return new byte[0];
        } else if (command == CMD_SET_DATA) {
            return result(data.length >= 4 && set(data) ? DevCons.DEV_OK : 0);
        } else if (command == CMD_GET_DATA && data.length >= 4
                && BytesUtils.recvBufToInt2(data, 0, 4) == DevCons.GET_SMART_BOARD_INFO) {
            byte[] buf = new byte[64 + 256 + 64 + 48 + 256 + 64 + 256 + 64];
            BytesUtils.stringToSendBuffer(buf, appVersion, 0);
            BytesUtils.stringToSendBuffer(buf, "V1.0.0 dsp", 320);
            BytesUtils.stringToSendBuffer(buf, "V1.0.0 bsp", 688);
            BytesUtils.stringToSendBuffer(buf, "V1.0.0 camera", 1008);
            return buf;
        } else if (command == DevCons.LARGE_DATA_CMD && data.length >= 12) {
            return result(large(data));
        }
        return null;
    }

    private static byte[] result(int value) {
        byte[] ret = new byte[4];
        BytesUtils.intToSendBuffer(ret, value, 0, 4);
        return ret;
    }

    /** One parameter buffer: type, then the value as the config beans lay it out. */
    private boolean set(byte[] data) {
        int type = BytesUtils.recvBufToInt2(data, 0, 4);
        if (type == DevCons.SET_FACE_MODE) {
            setTask(BytesUtils.recvBufToInt2(data, 4, 4), capture);
        } else if (type == DevCons.SET_FACE_CAP_MODE) {
            setTask(faceMode, BytesUtils.recvBufToInt2(data, 4, 4) != 0);
        } else if (type == DevCons.SET_FACE_SIMILAR) {
            similarity = BytesUtils.recvBufToFloat(data, 12, 4);
        } else if (type == DevCons.SET_SMART_BOARD_SRC) {
            FaceSrc src = new Gson().fromJson(BytesUtils.recvBufToString(data, 4, data.length - 4), FaceSrc.class);
            source = src.isEnable() ? src.getSmartSrc() : 0;
        }
        return type >= DevCons.SET_FACE_FUNC_PARAM && type <= DevCons.SET_SMART_BOARD_PIC_SWITCH;
    }

    /** A face task (detect mode with capture on) starting takes a new camera picture. */
    private void setTask(int mode, boolean cap) {
        if (mode == 2 && cap && !(faceMode == 2 && capture) && source != 2) {
            frameSeq++;
        }
        faceMode = mode;
        capture = cap;
    }

    /** Large data: a 12-byte network-order head (kind, count, length), then the face library (11)
     *  or one picture (12). Returns the board's result. */
    private int large(byte[] data) {
        ByteBuffer head = ByteBuffer.wrap(data);
        int kind = head.getInt();
        int count = head.getInt();
        if (kind == 11 && data.length >= 12 + count * (272 + 44)) {
            library.clear();
            for (int i = 0; i < count; i++) {
                float[] model = new float[68];
                for (int k = 0; k < model.length; k++) {
                    model[k] = BytesUtils.recvBufToFloat(data, 12 + i * 272 + k * 4, 4);
                }
                library.put(BytesUtils.recvBufToInt2(data, 12 + count * 272 + i * 44, 4), model);
            }
            return DevCons.DEV_OK;
        }
        int p = 12;
        if (kind != 12 || data.length < p + 104 || BytesUtils.recvBufToInt2(data, p, 4) != DevCons.PICTURE_MAGIC) {
            return DevCons.BOARD_MODEL_UNKNOW_ERROR;
        }
        int target = BytesUtils.recvBufToInt2(data, p + 8, 4);
        FacePicHeader header = FacePicHeader.createFormBuf(data, p + 16);
        int len = header.getDataLen();
        if (len < 0 || p + 104 + len + header.getPadLen() > data.length
                || BytesUtils.recvBufToInt2(data, p + 96, 4) != DevCons.JPG_PICTURE_START
                || BytesUtils.recvBufToInt2(data, p + 100 + len + header.getPadLen(), 4) != DevCons.JPG_PICTURE_END) {
            return DevCons.BOARD_MODEL_UNKNOW_ERROR;
        }
        byte[] pic = new byte[len];
        System.arraycopy(data, p + 100, pic, 0, len);
        if (target == 6) {
            frame = pic;
            frameWidth = header.getPicWidth();
            frameHeight = header.getPicHeight();
            frameSeq++;
            return DevCons.DEV_OK;
        }
        if (faceMode != 1) {
            return DevCons.BOARD_MODEL_UNKNOW_ERROR;
        }
        thread("board-build", () -> reportFeature(header, pic));
        return DevCons.DEV_OK;
    }

    private void reportFeature(FacePicHeader request, byte[] pic) {
        BufferedImage img = IpCamera.decode(pic);
        FacePicHeader header = new FacePicHeader(request.getFaceId());
        header.setFaceName(request.getFaceName());
        header.setPicFormat(request.getPicFormat());
        header.setFaceStatus(img == null ? DevCons.FACE_MODEL_STATUS_DECODE_ERR : DevCons.FACE_MODEL_STATUS_SUCCESS);
        byte[] body = new byte[FacePicHeader.arraySize + (img == null ? 0 : DevCons.FACE_MODEL_LENGTH)];
        if (img != null) {
            header.setPicWidth(img.getWidth());
            header.setPicHeight(img.getHeight());
            header.setDataLen(DevCons.FACE_MODEL_LENGTH);
            float[] model = feature(img.getWidth(), img.getHeight(),
                    IpCamera.grid(img.getWidth(), img.getHeight(), GRID, GRID, (x, y) -> IpCamera.luma(img.getRGB(x, y))));
            for (int k = 0; k < model.length; k++) {
                BytesUtils.floatToSendBuffer(body, model[k], FacePicHeader.arraySize + k * 4, 4);
            }
        }
        System.arraycopy(header.createCfgBuff(), 0, body, 0, FacePicHeader.arraySize);
        sendAlarm(DevCons.FACE_UPLOAD_FEATURE_INFO, body);
    }

    /** A capture: the picture, matched against the face library (dataIdx of the best match or 0). */
    private void reportCapture(int seq) {
        byte[] pic;
        float[] model;
        int w, h, best = 0;
        float bestSim = similarity;
        synchronized (this) {
            if (source == 2) {
                if (frame == null || frame.length < frameWidth * frameHeight) {
                    return;
                }
                byte[] y = pic = frame;
                int fw = w = frameWidth;
                h = frameHeight;
                model = feature(w, h, IpCamera.grid(w, h, GRID, GRID, (x, r) -> y[r * fw + x] & 0xff));
            } else {
                pic = IpCamera.picture();
                BufferedImage img = pic == null ? null : IpCamera.decode(pic);
                if (img == null) {
                    return;
                }
                w = img.getWidth();
                h = img.getHeight();
                model = feature(w, h, IpCamera.grid(w, h, GRID, GRID, (x, r) -> IpCamera.luma(img.getRGB(x, r))));
            }
            for (Map.Entry<Integer, float[]> e : library.entrySet()) {
                float sim = 0;
                for (int k = 0; k < GRID * GRID; k++) {
                    sim += model[k] * e.getValue()[k] / (GRID * GRID);
                }
                if (sim >= bestSim) {
                    best = e.getKey();
                    bestSim = sim;
                }
            }
        }
        byte[] body = new byte[28 + pic.length];
        int[] fields = {pic.length, best, w, h, seq, DevCons.JPG_PICTURE_START};
        for (int i = 0; i < fields.length; i++) {
            BytesUtils.intToSendBuffer(body, fields[i], i * 4, 4);
        }
        System.arraycopy(pic, 0, body, 24, pic.length);
        BytesUtils.intToSendBuffer(body, DevCons.JPG_PICTURE_END, body.length - 4, 4);
        sendAlarm(DevCons.FACE_UPLOAD_CAPTURE_IMG, body);
    }

    private static float[] feature(int w, int h, float[] grid) {
        float mean = 0, spread = 0;
        for (float v : grid) {
            mean += v / grid.length;
        }
        for (float v : grid) {
            spread += (v - mean) * (v - mean) / grid.length;
        }
        spread = (float) Math.sqrt(spread);
        float[] model = new float[DevCons.FACE_MODEL_LENGTH / 4];
        for (int k = 0; k < grid.length; k++) {
            model[k] = spread == 0 ? 0 : (grid[k] - mean) / spread;
        }
        model[grid.length] = w;
        model[grid.length + 1] = h;
        model[grid.length + 2] = mean;
        model[grid.length + 3] = spread;
        return model;
    }

    /** Sends one alarm packet and reads its ack; a connection is opened when needed (about 5 s of
     *  tries while the alarm server binds) and closed when the ack is not 1. */
    private boolean sendAlarm(int type, byte[] body) {
        synchronized (alarmLock) {
            return sendAlarmLocked(type, body);
        }
    }

    private boolean sendAlarmLocked(int type, byte[] body) {
        byte[] packet = new byte[16 + body.length];
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xff;
        }
        BytesUtils.intToSendBuffer(packet, packet.length, 0, 4);
        BytesUtils.intToSendBuffer(packet, sum, 4, 4);
        BytesUtils.intToSendBuffer(packet, type, 8, 4);
        System.arraycopy(body, 0, packet, 16, body.length);
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                for (int i = 0; alarm == null && i < 25 && isRunning(); i++) {
                    try {
                        alarm = new Socket(DevCons.ALARM_IP, DevCons.BOARD_UPLOAD_PORT);
                        keep(alarm);
                    } catch (IOException e) {
                        Thread.sleep(200);
                    }
                }
                if (alarm == null) {
                    return false;
                }
                alarm.getOutputStream().write(packet);
                byte[] ack = new byte[16];
                new DataInputStream(alarm.getInputStream()).readFully(ack);
                if (ByteBuffer.wrap(ack, 8, 4).getInt() == 1) {
                    return true;
                }
                closeAlarm();
                return false;
            } catch (IOException | InterruptedException e) {
                closeAlarm();
            }
        }
        return false;
    }

    private void closeAlarm() {
        try {
            if (alarm != null) {
                alarm.close();
            }
        } catch (IOException e) {
            // closed already
        }
        alarm = null;
    }

    /** The forwarded stream: packets of an 8-byte head (0x88776655, 0x0300, 16-bit length). */
    private void readStream(Socket s) {
        try (InputStream raw = s.getInputStream()) {
            DataInputStream in = new DataInputStream(raw);
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                if (ByteBuffer.wrap(head).getInt() != 0x88776655) {
                    return;
                }
                int len = (head[6] & 0xff) << 8 | head[7] & 0xff;
                in.readFully(new byte[len]);
                synchronized (this) {
                    streamBytes += len;
                }
            }
        } catch (IOException e) {
            // the sender closed the stream
        }
    }
}
