/*
 * Runs DateInterceptor and then AuthInterceptor as network interceptors on an OkHttp client and
 * lets a NanoHTTPD server on a free local port queue the headers of each request. send() runs one
 * call, checks for status 200 and takes the queued headers. sign() recomputes the expected
 * Authorization value: HMAC-SHA1 with the secret "sk" over a string to sign, encoded in Base64 and
 * prefixed with "hikcstor ak:". The string to sign has one line each for the method, Content-MD5,
 * the content type and the date, followed by the path and the query as they were sent.
 */
package com.melrovo.fileserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DateInterceptor then AuthInterceptor on an OkHttp client, as CloudApi joins them; a local
 * server records the headers each request arrives with.
 */
@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    /**
     * Header names arrive lower-cased from NanoHTTPD, which is why the tests look up "date" and
     * "authorization".
     */
    private final BlockingQueue<Map<String, String>> received = new ArrayBlockingQueue<>(8);
    private NanoHTTPD server;
    private OkHttpClient client;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and getListeningPort supplies it to the base
        // URL.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // Headers are queued before the response is built, so send() finds them as soon as
                // the call returns.
                received.add(session.getHeaders());
                Response r = newFixedLengthResponse("ok");
                r.closeConnection(true);
                return r;
            }
        };
        server.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
        // OkHttp runs interceptors in the order they are added, so the Date header already exists
        // when AuthInterceptor signs it.
        client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new DateInterceptor())
                .addNetworkInterceptor(new AuthInterceptor("ak", "sk"))
                .build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, String> send(Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        // poll waits up to 10 seconds, and a null result fails with "nothing arrived".
        Map<String, String> headers = received.poll(10, TimeUnit.SECONDS);
        assertTrue("nothing arrived", headers != null);
        return headers;
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sk".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return "hikcstor ak:" + Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void queryWithoutContentTypeIsSignedWithAFreshDate() throws Exception {
        // The time is rounded down to a whole second because the Date header has no milliseconds;
        // for example, 1234567 ms becomes 1234000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        Map<String, String> h = send(new Request.Builder().url(base + "/files/a%20b.jpg?size=2&x=%2F").build());
        String date = h.get("date");
        // The expected format has no space after the comma and no leading zero on the day, for
        // example "Tue,5 Mar 2024".
        assertTrue(date, date.matches("[A-Z][a-z]{2},[1-9]\\d? [A-Z][a-z]{2} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT"));
        // The pattern mirrors that format so the header can be parsed back to check that it was
        // stamped during the call.
        SimpleDateFormat format = new SimpleDateFormat("EEE,d MMM yyyy HH:mm:ss zzz", Locale.US);
        long sent = format.parse(date).getTime();
        assertTrue(date, sent >= before && sent <= System.currentTimeMillis());
        // A GET with no body signs empty MD5 and content-type lines, and the path keeps its
        // escapes %20 and %2F and its query exactly as sent.
        assertEquals(sign("GET\n\n\n" + date + "\n/files/a%20b.jpg?size=2&x=%2F"), h.get("authorization"));
    }

    @Test
    public void contentTypeAndMd5AreSignedAndAGivenDateIsKept() throws Exception {
        // A Date header that is already set must pass through unchanged and be the one that is
        // signed.
        String date = "Tue,5 Mar 2024 10:00:00 GMT";
        RequestBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[] {1, 2}))
                .build();
        Map<String, String> h = send(new Request.Builder().url(base + "/images").header("Date", date).post(multipart).build());
        assertEquals(date, h.get("date"));
        // The header that is sent carries the boundary, but the signature below uses only
        // "multipart/form-data".
        assertTrue(h.get("content-type"), h.get("content-type").startsWith("multipart/form-data; boundary="));
        assertEquals(sign("POST\n\nmultipart/form-data\n" + date + "\n/images"), h.get("authorization"));

        // any other type is signed whole; an empty query adds no "?"
        RequestBody text = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "x");
        // The bare "?" on "/p?" is signed as "/p", and the text type is signed with its charset
        // parameter intact.
        h = send(new Request.Builder().url(base + "/p?").header("Date", date).header("Content-MD5", "nSLNc8S7E8uB7Y3XvQmmJw==").put(text).build());
        assertEquals(sign("PUT\nnSLNc8S7E8uB7Y3XvQmmJw==\ntext/plain; charset=utf-8\n" + date + "\n/p"), h.get("authorization"));
    }
}
