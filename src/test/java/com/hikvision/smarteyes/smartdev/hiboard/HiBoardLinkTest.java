/*
 * Checks the board link against a HiBoard and an IpCamera run on the loopback address, with no
 * service started. setUp gives each test a freshly started board, and tearDown destroys the
 * HiBoardMgr singleton, stops the alarm server and then the board, so singleton state does not
 * carry from one test to the next. The alarm tests speak raw TCP to the alarm port through packet
 * and alarmAck and check the 16-byte acks. Other tests reach private fields by reflection, either
 * to force the busy flag or to read a fetch's work id. waitFor polls a condition and fails the
 * test at its deadline.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.smarteyes.smartdev.data.TaskParam;
import com.hikvision.smarteyes.smartdev.stream.IpcBean;
import com.hikvision.smarteyes.smartdev.stream.IpcWorker;
import com.hikvision.smarteyes.smartdev.stream.StreamTransfor;
import com.hikvision.smarteyes.util.HCNetUtils;
import com.hikvision.smarteyes.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.hcnet.HiBoard;
import standin.hcnet.IpCamera;

/**
 * The board link without the service: login and heartbeat, a lost heartbeat, the setters' busy
 * flag, the alarm server's checks and reads of a packet, the parsers' offsets, the calibration
 * thread's stop, and the live stream's start, stop and restart.
 */
@RunWith(RobolectricTestRunner.class)
public class HiBoardLinkTest {
    static {
        // This runs once when the class loads, before any test, so all four smarteyes.*.ip
        // properties name 127.0.0.1.
        for (String key : new String[]{"board.ip", "alarm.ip", "board.peer.ip", "camera.ip"}) {
            System.setProperty("smarteyes." + key, "127.0.0.1");
        }
    }

    private HiBoard board;

    /**
     * Polls done every 100 ms; once the deadline passes, assertTrue fails with "timed out: " plus
     * what. The condition is tested before the clock, so a condition that is already true returns
     * at once, even with ms of 0.
     */
    static void waitFor(String what, BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Before
    public void setUp() throws IOException {
        // SPUtils is bound to the Robolectric application before each test, ahead of the putValue
        // call in the locale test.
        SPUtils.get().init(RuntimeEnvironment.getApplication());
        // Tests that stop this board still count on tearDown to stop whichever board is current.
        board = new HiBoard("build 20200506");
        board.start();
    }

    @After
    public void tearDown() {
        // The singletons outlive a single test, so their state is torn down here before the board
        // goes.
        HiBoardMgr.get().destroy();
        HiAlarmServer.getInstance().stopServer();
        board.stop();
    }

    @Test
    public void heartbeatLostFourTimesDropsTheLogin() throws Exception {
        HiBoardMgr mgr = HiBoardMgr.get();
        mgr.init();
        waitFor("login", () -> mgr.getLoginId() >= 0, 10000);
        assertEquals(0, mgr.setHiboardDataSrc(2));
        assertEquals(DevCons.LARGE_ERROR_NOT_LOGIN, HCNetUtils.setLargeData("127.0.0.2", DevCons.BOARD_LOGIN_PORT, new byte[12]));

        // Stopping the board cuts the heartbeats. The login must survive 2.5 s and then drop
        // within 5 s more, at the fourth lost beat as the test name puts it.
        board.stop();
        Thread.sleep(2500); // three beats lost: the login stays
        assertTrue(mgr.getLoginId() >= 0);
        waitFor("login dropped", () -> mgr.getLoginId() < 0, 5000);
        // With no login, setHiboardDataSrc gives 1001, and sending to the board's own address
        // reports a network exception rather than not-login.
        assertEquals(1001, mgr.setHiboardDataSrc(1));
        assertEquals(DevCons.LARGE_ERROR_NET_EXCEPTION, HCNetUtils.setLargeData(DevCons.BOARD_IP, DevCons.BOARD_LOGIN_PORT, new byte[12]));

        // A new board on the same ports must be logged in to again, with no second init.
        board = new HiBoard("build 20200506");
        board.start();
        waitFor("login again", () -> mgr.getLoginId() >= 0, 10000);
    }

    @Test
    public void busySetterReturns3AndTheTaskIsRetried() throws Exception {
        HiBoardMgr mgr = HiBoardMgr.get();
        mgr.init();
        waitFor("login", () -> mgr.getLoginId() >= 0, 10000);
        // This is polled until it returns 0 rather than called once, because right after login it
        // may still refuse.
        waitFor("online settings", () -> mgr.setHiboardDataSrc(1) == 0, 5000);
        // Setting the private isSetComplete to false makes the manager see a setter in progress,
        // so each of the three setters returns 3 at once.
        java.lang.reflect.Field busy = HiBoardMgr.class.getDeclaredField("isSetComplete");
        busy.setAccessible(true);
        busy.set(mgr, false); // another setter in progress
        assertEquals(3, mgr.setHiboardDataSrc(1));
        assertEquals(3, mgr.hiBoardTask(4));
        assertEquals(3, mgr.hiBoardConfig());
        // startTask still returns 0, but after 500 ms the current task is still 0. Once the flag
        // is set back to true, task 4 must become current within 5 s, which shows the task was
        // retried.
        TaskParam task = new TaskParam();
        task.setTaskCmd(4);
        assertEquals(0, mgr.startTask(task));
        Thread.sleep(500);
        assertEquals(0, mgr.getCurrentTask());
        busy.set(mgr, true);
        waitFor("task run after the busy setter", () -> mgr.getCurrentTask() == 4, 5000);
    }

    @Test
    public void alarmPacketWithBadTypeOrLengthClosesWithMinusOneAck() throws Exception {
        HiAlarmServer.getInstance().startServer();
        // A type 7 packet is acked with 1, and the type 10 packet after it gets -1 and a close.
        // Type 10 alone, or type 3 whose length of 16 leaves no body, also gets -1.
        assertEquals(1, alarmAck(packet(7, 4, 20), packet(10, 4, 20)));
        assertEquals(-1, alarmAck(packet(10, 4, 20)));
        assertEquals(-1, alarmAck(packet(3, 0, 16)));
    }

    /**
     * Builds a 16-byte little-endian header (length, 0, type, then a zero int) followed by bodyLen
     * zero bytes. length is written as given, so it can disagree with the real size; packet(7, 4,
     * 20) is 20 bytes long and says 20.
     */
    private static byte[] packet(int type, int bodyLen, int length) {
        ByteBuffer b = ByteBuffer.allocate(16 + bodyLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return b.putInt(length).putInt(0).putInt(type).array();
    }

    /** Sends the packets one by one; returns the first ack, checks that the last is -1 and that
     *  the server then closes the connection. */
    private static int alarmAck(byte[]... packets) throws Exception {
        // Retries the connect up to about 100 times, 100 ms apart, giving a server that has just
        // started about 10 s to listen.
        Socket s = null;
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("127.0.0.1", DevCons.BOARD_UPLOAD_PORT);
            } catch (IOException e) {
                assertTrue("alarm server not listening", i < 100);
                Thread.sleep(100);
            }
        }
        try (Socket socket = s) {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            socket.setSoTimeout(5000);
            int first = 0;
            byte[] ack = new byte[16];
            // Each packet waits for its 16-byte ack before the next one is sent. The acks are read
            // in ByteBuffer's default big-endian order.
            for (int i = 0; i < packets.length; i++) {
                out.write(packets[i]);
                in.readFully(ack);
                int ret = ByteBuffer.wrap(ack).getInt(8);
                if (i == 0) {
                    first = ret;
                }
                assertEquals(16, ByteBuffer.wrap(ack).getInt(0));
            }
            // Afterwards ack holds the last reply. A -1 there, followed by read() returning -1 for
            // end of stream, shows the server refused the packet and closed the connection.
            assertEquals(-1, ByteBuffer.wrap(ack).getInt(8));
            assertEquals(-1, in.read());
            return first;
        }
    }

    @Test
    public void alarmBodyLargerThanTheReceiveBufferIsReadAndAClosedPeerIsLetGo() throws Exception {
        HiAlarmServer.getInstance().startServer();
        // The 4 MiB body gives a length field of 4194320. Per the test name, this is more than the
        // receive buffer holds, yet the packet must still be read whole and acked 1.
        int body = 4 * 1024 * 1024;
        assertEquals(1, alarmAck(packet(7, body, body + 16), packet(10, 4, 20)));

        try (Socket socket = alarmSocket()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            socket.setSoTimeout(5000);
            byte[] ack = new byte[16];
            socket.getOutputStream().write(packet(7, 4, 20));
            in.readFully(ack);
            assertEquals(1, ByteBuffer.wrap(ack).getInt(8));
            // shutdownOutput sends end of stream but keeps input open, so the reply to the closed
            // peer, -1 followed by a close, can still be read.
            socket.shutdownOutput(); // the board closes its side between packets
            in.readFully(ack);
            assertEquals(-1, ByteBuffer.wrap(ack).getInt(8));
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void alarmServerStoppedWhileItsBindFailsStaysStopped() throws Exception {
        HiAlarmServer server = HiAlarmServer.getInstance();
        Thread retrying;
        // Holding the alarm port makes the server's bind fail, so its thread keeps retrying.
        // stopServer is called during those retries, and the try then frees the port.
        try (ServerSocket taken = new ServerSocket(DevCons.BOARD_UPLOAD_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            server.startServer();
            retrying = server.serverThread;
            server.stopServer();
        }
        // The captured thread must end within 10 s rather than bind the port that is now free.
        retrying.join(10000);
        assertFalse("the stopped server thread runs on", retrying.isAlive());
        // A new start afterwards must serve again: a lone type 10 packet is answered with -1.
        server.startServer();
        assertEquals(-1, alarmAck(packet(10, 4, 20)));
    }

    @Test
    public void alarmPartsAreParsedFromTheirOffset() {
        // The buffer is 4 leading bytes, a FacePicHeader and then the model, with a marker 7 at
        // the model's first byte. createFormBuf at offset 4 must return FACE_MODEL_LENGTH bytes
        // starting right after the header.
        byte[] feature = new byte[4 + FacePicHeader.arraySize + DevCons.FACE_MODEL_LENGTH];
        feature[4 + FacePicHeader.arraySize] = 7;
        byte[] model = FaceFeature.createFormBuf(feature, 4).getFaceModel();
        assertEquals(DevCons.FACE_MODEL_LENGTH, model.length);
        assertEquals(7, model[0]);

        // The buffer holds 4 bytes, 8 bytes, 30 FaceIdentifyInfo records and a last int set to 9
        // in little-endian order; getFaceId must read that 9 from offset 4.
        byte[] identify = new byte[4 + 8 + FaceIdentifyInfo.arraySize * 30 + 4];
        ByteBuffer.wrap(identify).order(ByteOrder.LITTLE_ENDIAN).putInt(identify.length - 4, 9);
        assertEquals(9, FaceIdentifyResult.createFormBuf(identify, 4).getFaceId());
    }

    @Test
    public void calibrationStopsWhileTheCameraIsUnreachable() throws Exception {
        // No camera is started in this test. stop() runs on its own thread so that a stop which
        // hangs fails the assertFalse after the 10 s join instead of hanging the test.
        CalibrationThread calibration = new CalibrationThread();
        calibration.start();
        Thread stopping = new Thread(calibration::stop);
        stopping.start();
        stopping.join(10000);
        assertFalse("stop() still waits", stopping.isAlive());
    }

    @Test
    public void detectRectIsSentUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the German default locale, decimals formatted with it use a comma. With the stored
        // 0.8 and 0.5 values, both setters must still return 0. finally restores the old locale
        // for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            SPUtils.get().putValue("face_config_key", "{\"faceSim\":0.8,\"faceScore\":0.5,\"nDecType\":1,"
                    + "\"nFaceSelectType\":3,\"detectRect\":{\"left\":480,\"top\":270,\"right\":1440,\"bottom\":810}}");
            HiBoardMgr mgr = HiBoardMgr.get();
            mgr.init();
            waitFor("login", () -> mgr.getLoginId() >= 0, 10000);
            waitFor("online settings", () -> mgr.setHiboardDataSrc(1) == 0, 5000);
            assertEquals(0, mgr.hiBoardTask(4));
            assertEquals(0, mgr.hiBoardConfig());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void streamStoppedWithinTheStartDelayDoesNotStart() throws Exception {
        File picture = File.createTempFile("camera", ".jpg");
        picture.deleteOnExit();
        // The camera serves a gradient picture whose grey equals x.
        System.setProperty("camera.picture", HiBoardServiceTest.picture(picture, (x, y) -> x).getPath());
        IpCamera camera = new IpCamera(8000);
        camera.start();
        HiBoardMgr mgr = HiBoardMgr.get();
        try {
            mgr.init();
            waitFor("login", () -> mgr.getLoginId() >= 0, 10000);
            waitFor("source 3", () -> mgr.setHiboardDataSrc(3) == 0, 5000);
            // The stream is started and then stopped at once, before its delayed start.
            assertEquals(0, mgr.startStreamTrans(ipc(8000)));
            assertEquals(0, mgr.stopStreamTrans());
            Thread.sleep(3000); // well past the one-second start delay
            // The board must have received no stream bytes. The stop in finally runs again
            // whatever the outcome.
            assertEquals(0, board.streamBytes());
        } finally {
            mgr.stopStreamTrans();
            camera.stop();
        }
    }

    /**
     * Uses the same retry as alarmAck, but hands the open socket to a caller that drives it packet
     * by packet.
     */
    private static Socket alarmSocket() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", DevCons.BOARD_UPLOAD_PORT);
            } catch (IOException e) {
                assertTrue("alarm server not listening", i < 100);
                Thread.sleep(100);
            }
        }
    }

    /**
     * Builds a loopback IpcBean with fixed admin/pw credentials; only the port varies.
     */
    private static IpcBean ipc(int port) {
        IpcBean ipc = new IpcBean();
        ipc.setIpAddress("127.0.0.1");
        ipc.setPortNo(port);
        ipc.setUserName("admin");
        ipc.setPassWord("pw");
        return ipc;
    }

    @Test
    public void tasksOfOneIpcRunInTurn() throws Exception {
        // The SDK is initialised before IpcWorker is used, and Cleanup in finally undoes it.
        HCNetSDK.getInstance().NET_DVR_Init();
        // This socket, with an ephemeral port and a backlog of 5, takes TCP connects but never
        // accepts them or answers.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            IpcWorker worker = IpcWorker.getInstance();
            int id = worker.getID();
            IpcWorker.IPCLoginRun run = worker.getIPC(id);
            // The same id is asked for again, and the first run object is kept.
            worker.getIPC(id); // the same ipc asked for again
            List<Boolean> results = new CopyOnWriteArrayList<>();
            run.loginAynsc(ipc(silent.getLocalPort()), r -> results.add(r.isSuccess())); // no answer: fails after the SDK's timeout
            run.loginAynsc(ipc(DevCons.BOARD_LOGIN_PORT), r -> results.add(r.isSuccess())); // the board answers at once
            waitFor("two logins", () -> results.size() == 2, 15000);
            // The order false then true shows that the second login, which the board answers at
            // once, waited for the first one to time out.
            assertEquals(Arrays.asList(false, true), results);
            run.logoutAynsc();
        } finally {
            HCNetSDK.getInstance().NET_DVR_Cleanup();
        }
    }

    /**
     * Counts live StreamTransfor$TransThread threads across the whole JVM.
     */
    private static long senders() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("StreamTransfor$TransThread")).count();
    }

    /**
     * getDeclaredField looks only at o's own runtime class, not at its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void streamRestartWhileTheOldSenderHangsKeepsTheNewFetch() throws Exception {
        board.stop(); // a stream port whose connects hang instead
        ServerSocket port = null;
        for (int i = 0; port == null; i++) { // the board's listener closes once its accept returns
            try {
                // Binds 8010 with a backlog of 1, retrying up to 50 times at 100 ms while the
                // stopped board's listener lets go of the port.
                port = new ServerSocket(8010, 1, InetAddress.getLoopbackAddress());
            } catch (BindException e) {
                assertTrue(i < 50);
                Thread.sleep(100);
            }
        }
        List<Socket> queued = new ArrayList<>();
        try (ServerSocket full = port) {
            // Connects with a 500 ms timeout until one times out. At that point the accept queue
            // is full and any later connect hangs. Up to 10 sockets may be queued before that
            // happens.
            while (true) { // fill its accept queue
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress("127.0.0.1", 8010), 500);
                    queued.add(s);
                } catch (SocketTimeoutException e) {
                    s.close();
                    break;
                }
                assertTrue(queued.size() < 10);
            }
            // No camera listens on port 8000 in this test.
            StreamTransfor transfor = new StreamTransfor(ipc(8000));
            transfor.transforData();
            transfor.transforData(); // restart: the old sender still hangs in connect
            // Both senders are alive here, the old one stuck in its connect.
            assertEquals(2, senders());
            // The fetch of the second start is captured before the old sender ends.
            Object fetch = field(transfor, "sdkFlowFetch");
            full.close(); // the connects are refused now: the old sender ends
            waitFor("old sender ended", () -> senders() == 1, 10000);
            // A workId still at 0 or above shows that the old sender, on ending, did not release
            // the new fetch.
            assertTrue((int) field(fetch, "workId") >= 0); // the new fetch was not released
            transfor.stopTransfor();
        } finally {
            // The queued client sockets are closed only after the server socket.
            for (Socket s : queued) {
                s.close();
            }
        }
    }
}
