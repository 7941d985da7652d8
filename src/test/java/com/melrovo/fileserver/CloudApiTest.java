/*
 * Runs CloudApi against a local CloudFileServer that is started on port 0 with the same access key
 * and secret pair as the client. setUp writes a 3000-byte patterned picture to a temporary file.
 * The blocking upload answers with a URL in its body, and downloading that URL must give the same
 * bytes back. The async forms report through a latch-backed CloudCallback. A missing file fails
 * through onFailed when the call is async but throws FileNotFoundException when it is blocking,
 * and an empty secret throws IllegalAccessException from both forms.
 */
package com.melrovo.fileserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melrovo.cloudserver.CloudFileServer;
import com.melrovo.fileserver.callback.CloudCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudFileServer server;
    private CloudInterface cloud;
    private byte[] picture;
    private String picturePath;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and server.url() then gives the real address
        // that the client is built with.
        server = new CloudFileServer(0, "ak-device", "sk-secret");
        server.start();
        cloud = new CloudApi(server.url(), "ak-device", "sk-secret");
        // Each byte is i*7 cut to its low 8 bits, so the content is not uniform; for example, i =
        // 37 gives 259, which is stored as 3.
        picture = new byte[3000];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        // The space in the file name makes the upload carry a name that is not a plain token.
        File file = folder.newFile("face 1.jpg");
        Files.write(file.toPath(), picture);
        picturePath = file.getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records one callback; onSuccessMessage reads the body as the caller must. */
    private static class Result implements CloudCallback {
        /**
         * The count starts at one, so whichever callback runs first releases await().
         */
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        String message;
        byte[] body;

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
            done.countDown();
        }

        @Override
        public void onSuccessMessage(Response response) {
            // The body is read inside the try-with-resources because an OkHttp body can no longer
            // be read once its response is closed; a read error is kept in message so the test can
            // show it.
            try (Response r = response) {
                code = r.code();
                body = r.body().bytes();
            } catch (Exception e) {
                message = e.toString();
            }
            done.countDown();
        }

        Result await() throws InterruptedException {
            // The 20-second bound turns a callback that never arrives into a "no callback" failure
            // instead of a hung test.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void uploadAnswersTheUrlWhoseDownloadGivesTheSameBytes() throws Exception {
        String url;
        // The upload response is closed as soon as its body, the image URL, has been read as a
        // string.
        try (Response up = cloud.uploadImage(picturePath)) {
            assertEquals(200, up.code());
            url = up.body().string();
        }
        // The server is expected to hand out image URLs under its own "/images/" path.
        assertTrue(url, url.startsWith(server.url() + "/images/"));
        try (Response down = cloud.downloadImage(url)) {
            assertEquals(200, down.code());
            assertArrayEquals(picture, down.body().bytes());
        }
    }

    @Test
    public void asyncFormsReportThroughTheCallback() throws Exception {
        Result up = new Result();
        cloud.uploadImageAsync(picturePath, up);
        up.await();
        assertEquals(200, up.code);
        Result down = new Result();
        // The async upload's body holds the URL as UTF-8 bytes, so decoding them gives the address
        // to download.
        cloud.downloadImageAsync(new String(up.body, "UTF-8"), down);
        assertArrayEquals(picture, down.await().body);

        Result missing = new Result();
        // The async upload does not throw for a missing file: it reports
        // CloudApi.ERROR_NO_RESPONSE with a message that names the file.
        cloud.uploadImageAsync(folder.getRoot() + "/absent.jpg", missing);
        assertEquals(CloudApi.ERROR_NO_RESPONSE, missing.await().code);
        assertTrue(missing.message, missing.message.contains("absent.jpg"));

        Result unknown = new Result();
        // An unknown image still produces a callback, and that callback carries the server's 404
        // code.
        cloud.downloadImageAsync(server.url() + "/images/404.jpg", unknown);
        assertEquals(404, unknown.await().code);
    }

    @Test
    public void missingFileOrKeyGivesTheInterfaceErrors() {
        // The blocking upload, unlike its async form, throws when the file is absent.
        assertThrows(FileNotFoundException.class, () -> cloud.uploadImage(folder.getRoot() + "/absent.jpg"));
        // An empty secret is refused when the call is made, before any request, by both the
        // blocking upload and the async download.
        CloudInterface keyless = new CloudApi(server.url(), "ak-device", "");
        assertThrows(IllegalAccessException.class, () -> keyless.uploadImage(picturePath));
        assertThrows(IllegalAccessException.class, () -> keyless.downloadImageAsync(server.url() + "/images/1.jpg", new Result()));
    }
}
