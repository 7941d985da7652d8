/*
 * Runs the face service under Robolectric beside a local ManagingPlatform, which sends it requests
 * and collects the result uploads it gets back. A NanoHTTPD file server hands out face lists and
 * pictures from the served map. setUp finds a free port for the service, points the service at the
 * platform through system properties, and starts the host last, after every property is set. Tests
 * send XML to the compare-condition URI and JSON to the face-library URI. They check the answer
 * text, then read back through the service interface (getFaceConfig, getAllCloudFace) or through
 * the platform's recorded uploads.
 */
package com.hikvision.smarteyes.facelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.aidl.FaceRemoteInterface;
import com.hikvision.smarteyes.download.DownloadInfo;
import com.hikvision.smarteyes.download.IDownloadListener;
import com.hikvision.smarteyes.download.http.HttpDownloadMgr;
import com.hikvision.smarteyes.smartdev.data.SmartConsts;
import com.hikvision.smarteyes.util.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.iki.elonen.NanoHTTPD;
import platform.ManagingPlatform;

/** The platform's ISAPI requests to the started face service, and the result uploads it gets back. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRequestsTest {
    /**
     * The query string is part of the URI as sent, and the same string is passed to
     * SmartConsts.getRetStr to build the expected answer bodies.
     */
    private static final String FACE_LIB = "/ISAPI/Publish/Signage/faceLibManage?format=json";
    private static final String FACE_CONFIG = "/ISAPI/AccessControl/FaceCompareCond";

    /**
     * Maps a request path to the bytes the file server answers with. It is concurrent because
     * NanoHTTPD serves on its own threads while the test thread fills it.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Port 0 lets the system choose a port; fileUrl reads the real one with getListeningPort after
     * start.
     */
    private final NanoHTTPD files = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            byte[] data = served.get(session.getUri());
            // A path not in served gets a 404 with an empty body. faceLibErrorsAnswerTheirCodes
            // relies on this to make a list download fail.
            return data == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                    : newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(data), data.length);
        }
    };
    private ManagingPlatform platform;
    private FaceServiceHost host;
    private FaceRemoteInterface face;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 and closing the socket at once yields a free port number that the service
        // can then bind itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("communicate.isapi.port", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("communicate.isapi.host", "127.0.0.1");
        System.setProperty("melrovo.magic.key.1", "0123456789abcdef");
        platform = new ManagingPlatform(0);
        // With the daemon flag true, the server's threads do not keep the JVM alive.
        platform.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        // Set before the host starts, like the other properties, so the started service can find
        // the platform.
        System.setProperty("communicate.platform.url", platform.url());
        files.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        host = FaceServiceHost.start("solo", 3);
        face = host.face;
    }

    @After
    public void tearDown() {
        // The host stops first, so it sends nothing more to a platform that is already gone.
        host.stop();
        platform.stop();
        files.stop();
    }

    @Test
    public void faceConfigPutChangesWhatGetAnswers() throws Exception {
        String put = "<FaceCompareCond><faceScore>75</faceScore><similarity>0.9</similarity>"
                + "<chooseType>biggest</chooseType></FaceCompareCond>";
        String[] answer = platform.request("PUT", FACE_CONFIG, put);
        assertEquals("200", answer[0]);
        // A statusCode of 1 in the XML body marks success; the HTTP code alone is 200 even for
        // errors.
        assertTrue(answer[1], answer[1].contains("<statusCode>1</statusCode>"));

        JSONObject config = JSON.parseObject(face.getFaceConfig());
        // The score of 75 given on the 0–100 scale is kept as the fraction 0.75, while the
        // similarity 0.9 is stored as given under faceSim.
        assertEquals(0.75, config.getDoubleValue("faceScore"), 1e-6);
        assertEquals(0.9, config.getDoubleValue("faceSim"), 1e-6);
        // "biggest" is stored as select type 1, and the GET below turns it back into the same
        // word.
        assertEquals(1, config.getIntValue("nFaceSelectType"));

        String get = platform.request("GET", FACE_CONFIG, null)[1];
        assertTrue(get, get.contains("<faceScore>75</faceScore>") && get.contains("<similarity>0.9</similarity>")
                && get.contains("<chooseType>biggest</chooseType>"));
    }

    @Test
    public void eachAdvertisedChooseTypeIsTakenAndAnEmptyNumberAnswersAnError() throws Exception {
        String cap = platform.request("GET", FACE_CONFIG + "/capabilities", null)[1];
        // Reads the comma-separated list in the opt attribute of chooseType from the capabilities
        // XML.
        Matcher opt = Pattern.compile("<chooseType opt=\"([^\"]*)\"").matcher(cap);
        assertTrue(cap, opt.find());
        // Each advertised value must survive a PUT and GET round trip unchanged.
        for (String choice : opt.group(1).split(",")) {
            platform.request("PUT", FACE_CONFIG, "<FaceCompareCond><chooseType>" + choice + "</chooseType></FaceCompareCond>");
            String get = platform.request("GET", FACE_CONFIG, null)[1];
            assertTrue(choice + ": " + get, get.contains("<chooseType>" + choice + "</chooseType>"));
        }

        String before = face.getFaceConfig();
        // The empty antiFake element makes the whole PUT fail, and the answer is still HTTP 200.
        String[] answer = platform.request("PUT", FACE_CONFIG,
                "<FaceCompareCond><faceScore>75</faceScore><antiFake></antiFake></FaceCompareCond>");
        assertEquals("200", answer[0]);
        // The error travels in the body as code 1000.
        assertEquals(SmartConsts.getRetStr(FACE_CONFIG, 1000, false), answer[1]);
        // Even the valid faceScore in the same body is not applied: the config stays as it was
        // before.
        assertEquals(before, face.getFaceConfig());
    }

    @Test
    public void capabilitiesAndStatusAnswerAndOtherUrisNeverReachTheHandler() throws Exception {
        // Only library 1 has a status URI; library 2 gets a 404 before the handler.
        String[] other = platform.request("GET", "/ISAPI/Publish/Signage/faceLibManage/2/status?format=json", null);
        assertEquals("404", other[0]);
        // every request that reaches the handler records its protocol as the upload destination
        assertFalse(SPUtils.get().contain("smarteyes_da_upload_dest"));

        String libCap = platform.request("GET", "/ISAPI/Publish/Signage/faceLibManage/capabilities?format=json", null)[1];
        // The capabilities list the three operate types that publishData, deleteData and deleteAll
        // below use.
        assertEquals("[\"publishData\",\"deleteData\",\"deleteAll\"]",
                JSON.parseObject(libCap).getJSONObject("FaceLibCap").getJSONObject("operateType").getString("@opt"));
        String[] configCap = platform.request("GET", FACE_CONFIG + "/capabilities", null);
        // The score range is 0 to 100 with 50 as its default.
        assertTrue(configCap[0] + configCap[1], configCap[1].contains("<faceScore min=\"0\" max=\"100\">50</faceScore>"));
        String status = platform.request("GET", "/ISAPI/Publish/Signage/faceLibManage/1/status?format=json", null)[1];
        // The status answer carries error code 1025.
        assertEquals(1025, JSON.parseObject(status).getIntValue("errorCode"));
        // Set now because the capability and status requests reached the handler.
        assertEquals("ISAPI", SPUtils.get().getString("smarteyes_da_upload_dest"));
    }

    @Test
    public void publishBuildsEachFaceAndUploadsItsResultThenDeleteDataAndDeleteAllRemoveThem() throws Exception {
        served.put("/p1.jpg", picture(40, 30));
        served.put("/p2.jpg", picture(60, 80));
        // Two faces in one list; face1 uses the 40,30 picture and face2 the 60,80 one.
        served.put("/publish.json", list("t1", "isapi-face1", "/p1.jpg", "isapi-face2", "/p2.jpg"));
        // The delete list names only face1, so deleteData must leave face2 in place.
        served.put("/delete.json", list("t1", "isapi-face1", "/p1.jpg"));

        assertEquals(ok(), faceLib("publishData", "t1", "/publish.json"));
        // Waits up to 30 s for one upload per face in the list.
        List<ManagingPlatform.Upload> uploads = platform.awaitUploads(2, 30000);
        assertEquals(2, uploads.size());
        // Upload i is expected to belong to face i+1, so the results arrive in list order.
        for (int i = 0; i < 2; i++) {
            JSONObject result = JSON.parseObject(uploads.get(i).body).getJSONObject("ReleasePicResultProgress");
            assertEquals("ISAPI", uploads.get(i).dest);
            assertEquals("isapi-face" + (i + 1), result.getString("personId"));
            assertEquals("t1", result.getString("taskId"));
            assertTrue(uploads.get(i).body, result.getBooleanValue("success"));
        }
        assertTrue(library(ids -> ids.contains("\"isapi-face1\"") && ids.contains("\"isapi-face2\"")));

        assertEquals(ok(), faceLib("deleteData", "t2", "/delete.json"));
        assertTrue(library(ids -> !ids.contains("\"isapi-face1\"") && ids.contains("\"isapi-face2\"")));

        // deleteAll takes neither a task id nor a list file.
        assertEquals(ok(), platform.request("PUT", FACE_LIB, "{\"FaceLib\":{\"operateType\":\"deleteAll\"}}")[1]);
        // An empty library reads as the empty string.
        assertTrue(library(String::isEmpty));
    }

    @Test
    public void anUnfinishedPublishResumesAfterARestart() throws Exception {
        // The pending task is written while no host runs, so the next start finds it.
        host.stop();
        served.put("/p9.jpg", picture(50, 50));
        // The face list goes to a temp file. The unfinished-task key holds a JSON array of such
        // file paths.
        File list = File.createTempFile("face_lib", ".dat");
        list.deleteOnExit();
        Files.write(list.toPath(), list("t9", "isapi-face9", "/p9.jpg"));
        SPUtils.get().init(RuntimeEnvironment.getApplication());
        SPUtils.get().putValue("face_lib_task", JSON.toJSONString(Collections.singletonList(list.getPath())));
        host = FaceServiceHost.start("solo", 3);
        // the service takes the task up a minute after its start
        for (int i = 0; i < 100 && platform.awaitUploads(1, 100).isEmpty(); i++) {
            // Each round waits up to 100 ms for an upload, then moves the main looper on by 61 s.
            // Work the service delays by a minute therefore runs within the 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        // A timeout of 0 takes only the uploads already collected.
        List<ManagingPlatform.Upload> uploads = platform.awaitUploads(1, 0);
        assertEquals(1, uploads.size());
        JSONObject result = JSON.parseObject(uploads.get(0).body).getJSONObject("ReleasePicResultProgress");
        assertEquals("isapi-face9", result.getString("personId"));
        assertTrue(uploads.get(0).body, result.getBooleanValue("success"));
        // once built, the task leaves the list of unfinished ones
        for (int i = 0; i < 50 && SPUtils.get().contain("face_lib_task"); i++) {
            // Polls for up to about 5 s (50 × 100 ms).
            Thread.sleep(100);
        }
        assertFalse(SPUtils.get().contain("face_lib_task"));
    }

    @Test
    public void faceLibErrorsAnswerTheirCodes() throws Exception {
        // A body that is not valid JSON answers 1022.
        assertEquals(SmartConsts.getRetStr(FACE_LIB, 1022, true), platform.request("PUT", FACE_LIB, "{FaceLib")[1]);
        // A missing operateType answers 1023.
        assertEquals(SmartConsts.getRetStr(FACE_LIB, 1023, true),
                platform.request("PUT", FACE_LIB, "{\"FaceLib\":{\"taskID\":\"t1\"}}")[1]);
        // A task id holding "../" is refused with the same 1023 as a missing field.
        assertEquals(SmartConsts.getRetStr(FACE_LIB, 1023, true), faceLib("publishData", "../t1", "/list.json"));
        // publishData without a FaceFile answers 1023.
        assertEquals(SmartConsts.getRetStr(FACE_LIB, 1023, true),
                platform.request("PUT", FACE_LIB, "{\"FaceLib\":{\"taskID\":\"t1\",\"operateType\":\"publishData\"}}")[1]);
        // the list file is not served: the download fails with the server's answer
        assertEquals(SmartConsts.getRetStr(FACE_LIB, 1018, true), faceLib("publishData", "t1", "/list.json"));
    }

    @Test
    public void aFailedDownloadIsReportedOnce() throws Exception {
        // The URL names a path the file server does not serve, so the server answers 404.
        DownloadInfo info = new DownloadInfo();
        info.setUrl(fileUrl("/missing.jpg"));
        info.setFilePath(new File(System.getProperty("java.io.tmpdir"), "missing.jpg").getPath());
        AtomicInteger failed = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        HttpDownloadMgr.getInstance().downloadList(Collections.singletonList(info), new IDownloadListener<DownloadInfo>() {
            @Override
            public void onAllComplete() {
                done.countDown();
            }

            @Override
            public void onComplete(DownloadInfo bean) {
            }

            @Override
            public void onFailed(DownloadInfo bean) {
                failed.incrementAndGet();
            }

            @Override
            public void onProgress(DownloadInfo bean) {
            }
        });
        // onAllComplete is still called after a failure; the latch waits up to 20 s for it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Exactly one onFailed for the single failed item.
        assertEquals(1, failed.get());
        // The failure code, 1018, is the same one faceLib answers when its list cannot be
        // downloaded.
        assertEquals(1018, info.getErrorCode());
    }

    /**
     * The task id and URL go in unescaped, so callers pass plain strings. Only the answer body
     * (index 1) is returned.
     */
    private String faceLib(String operate, String taskId, String listPath) throws Exception {
        return platform.request("PUT", FACE_LIB, "{\"FaceLib\":{\"taskID\":\"" + taskId + "\",\"operateType\":\""
                + operate + "\",\"FaceFile\":{\"srcType\":\"cloudStorage\",\"cloudStorageURL\":\""
                + fileUrl(listPath) + "\"}}}")[1];
    }

    private static String ok() {
        // Code 0 is the success answer for a face-library request.
        return SmartConsts.getRetStr(FACE_LIB, 0, true);
    }

    private String fileUrl(String path) {
        // Valid only after files has started, because the port is read from the running server.
        return "http://127.0.0.1:" + files.getListeningPort() + path;
    }

    private byte[] list(String taskId, String... idAndPath) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < idAndPath.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append("{\"FPID\":\"").append(idAndPath[i]).append("\",\"taskId\":\"")
                    .append(taskId).append("\",\"PicUrl\":{\"srcType\":\"cloudStorage\",\"cloudStorageURL\":\"")
                    .append(fileUrl(idAndPath[i + 1])).append("\"}}");
        }
        return sb.append("]").toString().getBytes();
    }

    /** A face: a dark square with a light band at (x, y) on a gray background. */
    private static byte[] picture(int x, int y) {
        int[] px = new int[200 * 200];
        for (int i = 0; i < px.length; i++) {
            // dx and dy are the pixel's offsets from the square's top-left corner at (x, y).
            int dx = i % 200 - x, dy = i / 200 - y;
            // The square is 90 wide and 100 high. It is clipped at the 200-pixel edge, since only
            // pixels inside the image are visited.
            boolean in = dx >= 0 && dx < 90 && dy >= 0 && dy < 100;
            // Rows 31 to 44 of the square are light and the rest dark. For picture(40, 30) the
            // band covers image rows 61 to 74 and columns 40 to 129.
            px[i] = !in ? 0xff808080 : dy > 30 && dy < 45 ? 0xfff0f0f0 : 0xff101010;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Whether the library's face ids (JSON, "" when empty) come to hold the condition within 5 s. */
    private boolean library(Predicate<String> condition) throws Exception {
        // 50 tries with 100 ms sleeps give about 5 s.
        for (int i = 0; i < 50; i++) {
            // AutoCloseInputStream closes the descriptor together with the stream.
            try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(host.face.getAllCloudFace())) {
                byte[] data = in.readAllBytes();
                // The first four bytes come before the ids and are skipped. A stream shorter than
                // four bytes throws here.
                if (condition.test(new String(data, 4, data.length - 4))) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
