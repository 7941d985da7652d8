package standin.hcnet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in only: the wire format between the network SDK stand-in (com.hikvision.netsdk.HCNetSDK and
 * the native hcnetsdk in stubs/native/hcnetsdk) and the device stand-ins (HiBoard, IpCamera), on
 * loopback. A request is cmd, login token and payload length as big-endian ints, then the payload.
 * A reply is status (0 done, else the error NET_DVR_GetLastError reports), length, payload.
 */
public final class Wire {
    public static final int LOGIN = 1, LOGOUT = 2, TRANS = 3, REALPLAY = 4, UPGRADE = 5,
            UPGRADE_STATE = 6, REBOOT = 7, CAPTURE = 8;
    /** Errors: network, user or password refused, SDK not initialised, unknown login or handle,
     *  request refused by the device. */
    public static final int ERR_NETWORK = 1, ERR_PASSWORD = 2, ERR_NOT_INIT = 3, ERR_NO_USER = 4,
            ERR_REFUSED = 5;

    private Wire() {
    }

    public static void write(DataOutputStream out, int first, int second, byte[] payload) throws IOException {
        out.writeInt(first);
        out.writeInt(second);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    public static void writeReply(DataOutputStream out, int status, byte[] payload) throws IOException {
        out.writeInt(status);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** Reads a reply: head[0] gets the status; returns the payload. */
    public static byte[] readReply(DataInputStream in, int[] head) throws IOException {
        head[0] = in.readInt();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return payload;
    }
}
