/*
 * Keeps one process-wide instance whose Init count must be above zero for a login to start.
 * Logins, live views and uploads take their int handles from one shared counter, so no two handles
 * are equal. The maps holding these handles are guarded by the instance monitor, while socket I/O
 * runs outside it. Each command opens a new TCP connection to the login's host and port and
 * carries that login's token, and failures leave a code for NET_DVR_GetLastError. Logins are also
 * passed to a native library "hcnetsdk" when it loads, and cleared there on logout and on the
 * final Cleanup.
 */
package com.hikvision.netsdk;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import standin.hcnet.Wire;

/**
 * Stand-in for the network SDK (a closed library): only the calls the app makes. It reaches the
 * device stand-ins (standin.hcnet.HiBoard, IpCamera) over TCP with the format of standin.hcnet.Wire.
 * Init and Cleanup are counted; the last Cleanup drops every login, preview and upload.
 */
public class HCNetSDK {
    private static final HCNetSDK instance = new HCNetSDK();

    private int initCount;
    private int lastError;
    private int nextId;
    private final Map<Integer, int[]> tokens = new HashMap<>();
    private final Map<Integer, String> hosts = new HashMap<>();
    private final Map<Integer, Socket> plays = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();

    public static HCNetSDK getInstance() {
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        initCount++;
        return true;
    }

    public synchronized boolean NET_DVR_Cleanup() {
        if (initCount == 0) {
            return fail(Wire.ERR_NOT_INIT);
        }
        if (--initCount == 0) {
            for (Socket s : plays.values()) {
                close(s);
            }
            for (Upload u : uploads.values()) {
                u.closed = true;
            }
            for (Integer id : tokens.keySet()) {
                shareLogin(id, null, 0, 0);
            }
            plays.clear();
            uploads.clear();
            tokens.clear();
            hosts.clear();
        }
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    public int NET_DVR_Login_V30(String ip, int port, String user, String pwd, NET_DVR_DEVICEINFO_V30 info) {
        synchronized (this) {
            if (initCount == 0) {
                fail(Wire.ERR_NOT_INIT);
                return -1;
            }
        }
        byte[] reply = call(ip, port, Wire.LOGIN, 0, (user + "\n" + pwd).getBytes(StandardCharsets.UTF_8));
        if (reply == null) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(reply);
        int token = b.getInt();
        info.byChanNum = b.get();
        info.byStartChan = b.get();
        info.byIPChanNum = b.get();
        info.byStartDChan = b.get();
        info.byHighDChanNum = b.get();
        int id;
        synchronized (this) {
            id = nextId++;
            tokens.put(id, new int[]{port, token});
            hosts.put(id, ip);
        }
        shareLogin(id, ip, port, token);
        return id;
    }

    public boolean NET_DVR_Logout_V30(int lUserID) {
        if (!isLogin(lUserID)) {
            return fail(Wire.ERR_NO_USER);
        }
        send(lUserID, Wire.LOGOUT, new byte[0]);
        synchronized (this) {
            tokens.remove(lUserID);
            hosts.remove(lUserID);
        }
        shareLogin(lUserID, null, 0, 0);
        return true;
    }

    /**
     * Hands a buffer to the device under a command code and returns its answer, or null on a
     * failure (NET_DVR_GetLastError tells which).
     */
    public byte[] NET_DVR_TransData(int lUserID, int dwCommand, byte[] lpInBuffer) {
        byte[] payload = new byte[4 + lpInBuffer.length];
        ByteBuffer.wrap(payload).putInt(dwCommand).put(lpInBuffer);
        return send(lUserID, Wire.TRANS, payload);
    }

    public boolean NET_DVR_RebootDVR(int lUserID) {
        return send(lUserID, Wire.REBOOT, new byte[0]) != null;
    }

    /** Opens the live stream; every packet goes to the callback on a reader thread. */
    public int NET_DVR_RealPlay_V40(int lUserID, NET_DVR_PREVIEWINFO info, final RealPlayCallBack callBack) {
        if (!isLogin(lUserID)) {
            fail(Wire.ERR_NO_USER);
            return -1;
        }
        final Socket socket = new Socket();
        final DataInputStream in;
        try {
            socket.connect(new InetSocketAddress(hosts.get(lUserID), tokens.get(lUserID)[0]), 3000);
            in = new DataInputStream(socket.getInputStream());
            byte[] req = ByteBuffer.allocate(8).putInt(info.lChannel).putInt(info.dwStreamType).array();
            Wire.write(new DataOutputStream(socket.getOutputStream()), Wire.REALPLAY, tokens.get(lUserID)[1], req);
            int[] head = new int[1];
            Wire.readReply(in, head);
            if (head[0] != 0) {
                close(socket);
                fail(head[0]);
                return -1;
            }
        } catch (IOException e) {
            close(socket);
            fail(Wire.ERR_NETWORK);
            return -1;
        }
        final int handle;
        synchronized (this) {
            handle = nextId++;
            plays.put(handle, socket);
        }
        new Thread("RealPlay-" + handle) {
            @Override
            public void run() {
                try {
                    while (true) {
                        int type = in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        callBack.fRealDataCallBack(handle, type, data, data.length);
                    }
                } catch (IOException e) {
                    close(socket);
                }
            }
        }.start();
        return handle;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int lRealHandle) {
        Socket s = plays.remove(lRealHandle);
        if (s == null) {
            return fail(Wire.ERR_NO_USER);
        }
        close(s);
        return true;
    }

    /**
     * Sends the firmware file to the device in chunks: the first before returning (-1 when it
     * fails), the rest on a thread. Returns the upgrade handle.
     */
    public int NET_DVR_Upgrade(int lUserID, String sFileName) {
        final byte[] file;
        try {
            file = Files.readAllBytes(Paths.get(sFileName));
        } catch (IOException e) {
            fail(Wire.ERR_REFUSED);
            return -1;
        }
        final Upload upload = new Upload();
        upload.user = lUserID;
        if (!upload.send(file, 0)) {
            return -1;
        }
        final int handle;
        synchronized (this) {
            handle = nextId++;
            uploads.put(handle, upload);
        }
        new Thread("Upgrade-" + handle) {
            @Override
            public void run() {
                for (int off = Upload.CHUNK; off < file.length && upload.send(file, off); off += Upload.CHUNK) {
                    // next chunk
                }
            }
        }.start();
        return handle;
    }

    /** The device's upgrade state: 1 done, 2 running, other values failed; -1 when unreachable. */
    public int NET_DVR_GetUpgradeState(int lUpgradeHandle) {
        int[] s = upgradeState(lUpgradeHandle);
        return s == null ? -1 : s[0];
    }

    public int NET_DVR_GetUpgradeProgress(int lUpgradeHandle) {
        int[] s = upgradeState(lUpgradeHandle);
        return s == null ? -1 : s[1];
    }

    public synchronized boolean NET_DVR_UploadClose(int lUpgradeHandle) {
        Upload u = uploads.remove(lUpgradeHandle);
        if (u == null) {
            return fail(Wire.ERR_NO_USER);
        }
        u.closed = true;
        return true;
    }

    private int[] upgradeState(int handle) {
        Upload u;
        synchronized (this) {
            u = uploads.get(handle);
        }
        if (u == null) {
            fail(Wire.ERR_NO_USER);
            return null;
        }
        byte[] reply = send(u.user, Wire.UPGRADE_STATE, new byte[0]);
        if (reply == null) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(reply);
        return new int[]{b.getInt(), b.getInt()};
    }

    private synchronized boolean isLogin(int id) {
        return tokens.containsKey(id);
    }

    private byte[] send(int lUserID, int cmd, byte[] payload) {
        String ip;
        int[] t;
        synchronized (this) {
            ip = hosts.get(lUserID);
            t = tokens.get(lUserID);
        }
        if (t == null) {
            fail(Wire.ERR_NO_USER);
            return null;
        }
        return call(ip, t[0], cmd, t[1], payload);
    }

    private byte[] call(String ip, int port, int cmd, int token, byte[] payload) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 3000);
            socket.setSoTimeout(5000);
            Wire.write(new DataOutputStream(socket.getOutputStream()), cmd, token, payload);
            int[] head = new int[1];
            InputStream in = socket.getInputStream();
            byte[] reply = Wire.readReply(new DataInputStream(in), head);
            if (head[0] != 0) {
                fail(head[0]);
                return null;
            }
            return reply;
        } catch (IOException e) {
            fail(Wire.ERR_NETWORK);
            return null;
        }
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private class Upload {
        static final int CHUNK = 64 * 1024;
        int user;
        volatile boolean closed;

        boolean send(byte[] file, int off) {
            int n = Math.min(CHUNK, file.length - off);
            byte[] chunk = ByteBuffer.allocate(4 + n).putInt(file.length).put(file, off, n).array();
            return !closed && HCNetSDK.this.send(user, Wire.UPGRADE, chunk) != null;
        }
    }

    /**
     * The SDK's Java class and its native library share one table of logins: the native stand-in
     * (stubs/native/hcnetsdk) learns each login here, so that its capture call reaches the device.
     */
    private interface NativeLogins extends Library {
        void hcnetsdk_set_login(int id, String ip, int port, int token);
    }

    private static NativeLogins natives;
    private static boolean nativesTried;

    private static synchronized void shareLogin(int id, String ip, int port, int token) {
        if (!nativesTried) {
            nativesTried = true;
            try {
                natives = Native.load("hcnetsdk", NativeLogins.class);
            } catch (UnsatisfiedLinkError e) {
                natives = null;
            }
        }
        if (natives != null) {
            natives.hcnetsdk_set_login(id, ip, port, token);
        }
    }
}
