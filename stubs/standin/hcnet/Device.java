package standin.hcnet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in only: the side of a network device (the face board, a camera) that the network SDK
 * stand-in talks to. It listens on loopback, gives a token to each login (any non-empty user), and
 * hands every other request of a logged-in token to {@link #handle}.
 */
public abstract class Device {
    private final int port;
    private final Set<Integer> tokens = new HashSet<>();
    private final List<java.io.Closeable> open = new ArrayList<>();
    private int nextToken = 1;
    private volatile boolean running;

    protected Device(int port) {
        this.port = port;
    }

    /** The request's answer (status 0), or null to refuse it; may write to out itself (streams). */
    protected abstract byte[] handle(int cmd, byte[] payload, DataOutputStream out) throws IOException;

    /** Channels reported at login: analog count and first, digital count, first and high byte. */
    protected abstract byte[] channels();

    public void start() throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        keep(server);
        thread("accept-" + port, () -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    keep(s);
                    thread("serve-" + port, () -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() {
        running = false;
        synchronized (open) {
            for (java.io.Closeable c : open) {
                try {
                    c.close();
                } catch (IOException e) {
                    // closed already
                }
            }
            open.clear();
        }
        forgetLogins();
    }

    protected boolean isRunning() {
        return running;
    }

    protected synchronized void forgetLogins() {
        tokens.clear();
    }

    protected void keep(java.io.Closeable c) {
        synchronized (open) {
            open.add(c);
        }
    }

    protected static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            int cmd = in.readInt();
            int token = in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            byte[] reply;
            int status = 0;
            if (cmd == Wire.LOGIN) {
                reply = login(new String(payload, StandardCharsets.UTF_8));
                status = reply == null ? Wire.ERR_PASSWORD : 0;
            } else if (!isLogin(token)) {
                reply = null;
                status = Wire.ERR_NO_USER;
            } else if (cmd == Wire.LOGOUT) {
                logout(token);
                reply = new byte[0];
            } else {
                reply = handle(cmd, payload, out);
                status = reply == null ? Wire.ERR_REFUSED : 0;
            }
            Wire.writeReply(out, status, reply == null ? new byte[0] : reply);
        } catch (IOException e) {
            // the SDK side closed the connection
        }
    }

    private synchronized byte[] login(String userAndPassword) {
        if (userAndPassword.startsWith("\n")) {
            return null;
        }
        int token = nextToken++;
        tokens.add(token);
        byte[] ch = channels();
        byte[] reply = new byte[4 + ch.length];
        java.nio.ByteBuffer.wrap(reply).putInt(token).put(ch);
        return reply;
    }

    private synchronized boolean isLogin(int token) {
        return tokens.contains(token);
    }

    private synchronized void logout(int token) {
        tokens.remove(token);
    }
}
