package platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the managing platform that commands the devices (not part of this project). On
 * 127.0.0.1 it receives the device's uploads (POST /DEST), keeps and prints them, and sends ISAPI
 * requests to the device at 127.0.0.1 on the port of the setting communicate.isapi.port.
 */
public class ManagingPlatform extends NanoHTTPD {

    /** One upload: the destination the device named and the body. */
    public static class Upload {
        public final String dest;
        public final String body;

        Upload(String dest, String body) {
            this.dest = dest;
            this.body = body;
        }
    }

    private final List<Upload> uploads = new ArrayList<>();

    /** Port 0 takes a free one; url() tells which. */
    public ManagingPlatform(int port) {
        super("127.0.0.1", port);
    }

    /** Base address for the setting communicate.platform.url. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "");
        }
        try {
            String length = session.getHeaders().get("content-length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
            int read = 0;
            InputStream in = session.getInputStream();
            while (read < body.length) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            Upload upload = new Upload(session.getUri().substring(1), new String(body, 0, read, StandardCharsets.UTF_8));
            System.out.println("platform: upload to " + upload.dest + ": " + upload.body);
            synchronized (uploads) {
                uploads.add(upload);
                uploads.notifyAll();
            }
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
        } catch (IOException | NumberFormatException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "");
        }
    }

    /** Waits up to timeoutMs for at least count uploads and returns those received so far. */
    public List<Upload> awaitUploads(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (uploads) {
            long left;
            while (uploads.size() < count && (left = end - System.currentTimeMillis()) > 0) {
                uploads.wait(left);
            }
            return new ArrayList<>(uploads);
        }
    }

    /**
     * Sends one ISAPI request to the device and returns {HTTP status, answer body}.
     */
    public String[] request(String method, String uri, String body) throws IOException {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("communicate.isapi.port", "80") + uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(answer);
                }
            }
            return new String[]{String.valueOf(code), answer.toString(StandardCharsets.UTF_8.name())};
        } finally {
            conn.disconnect();
        }
    }
}
