package com.melrovo.cloudserver;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
import okhttp3.HttpUrl;

/**
 * Stand-in for the cloud file server that the SDK's cloud file client talks to (no such server is
 * reachable here). Listens on 127.0.0.1 and accepts a request only when its Authorization is
 * "hikcstor accessKey:signature", the signature being Base64 of HMAC-SHA1 with the secret key over
 * method, Content-MD5, Content-Type (multipart without its parameters), Date and the encoded path
 * with "?query" when there is one, each on its own line. Otherwise it answers 403.
 * POST /images with multipart part "file" keeps the picture in memory and answers its URL;
 * GET /images/ID answers the stored bytes.
 */
public class CloudFileServer extends NanoHTTPD {

    private final String accessKey;
    private final String secretKey;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    /** Port 0 takes a free port; see {@link #url()} once started. */
    public CloudFileServer(int port, String accessKey, String secretKey) {
        super("127.0.0.1", port);
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response answer;
        try {
            answer = answer(session);
        } catch (Exception e) {
            answer = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        if (answer.getStatus() != Response.Status.OK) {
            // an unread request body must not be taken for the next request
            answer.closeConnection(true);
        }
        return answer;
    }

    private Response answer(IHTTPSession session) throws Exception {
        if (!signed(session)) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "signature mismatch");
        }
        String path = session.getUri();
        if (session.getMethod() == Method.POST && path.equals("/images")) {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String saved = files.get("file");
            if (saved == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no part named file");
            }
            String name = session.getParms().get("file");
            String id = lastId.incrementAndGet() + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            images.put(id, Files.readAllBytes(Paths.get(saved)));
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, url() + "/images/" + id);
        }
        byte[] image = session.getMethod() == Method.GET && path.startsWith("/images/")
                ? images.get(path.substring("/images/".length())) : null;
        if (image == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return newFixedLengthResponse(Response.Status.OK, type != null ? type : "application/octet-stream",
                new ByteArrayInputStream(image), image.length);
    }

    private boolean signed(IHTTPSession session) throws Exception {
        Map<String, String> headers = session.getHeaders();
        String authorization = headers.get("authorization");
        String date = headers.get("date");
        String prefix = "hikcstor " + accessKey + ":";
        if (authorization == null || date == null || !authorization.startsWith(prefix)) {
            return false;
        }
        String type = headers.getOrDefault("content-type", "");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            type = type.split(";")[0];
        }
        // NanoHTTPD hands over the decoded path: encode it again the way the client's URL does
        String resource = HttpUrl.get("http://127.0.0.1" + session.getUri()).encodedPath();
        String query = session.getQueryParameterString();
        if (query != null && !query.isEmpty()) {
            resource += "?" + query;
        }
        String text = session.getMethod().name() + "\n" + headers.getOrDefault("content-md5", "") + "\n"
                + type + "\n" + date + "\n" + resource;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = Base64.getEncoder().encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expected, authorization.substring(prefix.length()).getBytes(StandardCharsets.UTF_8));
    }
}
