/*
 * Drives the firmware upgrade of a HiBoard started on loopback with version "build 20190101". One
 * test goes through the full service, which must end with notification 11; the others call
 * UpgradeMgr or GeneralUpgradeImpl directly on port 8008. The direct tests copy the bundled
 * digicap.dav asset into a temporary file. awaitUpgradeWorkersEnd scans the JVM's threads so that
 * a test goes on only once every UpgradeWorker has ended. Main-looper messages are drained with
 * Robolectric's idle so that posted results are handled before notifications are checked.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.smartdev.hiboard.upgrade.GeneralUpgradeImpl;
import com.hikvision.smarteyes.smartdev.hiboard.upgrade.IUpgradeProgress;
import com.hikvision.smarteyes.smartdev.hiboard.upgrade.UpgradeMgr;
import com.hikvision.smarteyes.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.hcnet.HiBoard;

/**
 * A board with an older firmware: the service's upgrade thread reads its version, sends the bundled
 * package and ends with the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class HiBoardUpgradeTest {

    @Test
    public void olderBoardIsUpgradedWithNotification() throws Exception {
        // This build is older than the one the service test's board reports, so the service's
        // upgrade thread must send the package.
        HiBoard board = new HiBoard("build 20190101");
        board.start();
        FaceServiceHost host = FaceServiceHost.start("hiboard", 3);
        try {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification 11 is polled for up to 20 s, and its content text must be the success
            // message.
            assertTrue("notification", FaceServiceHost.idleUntil(
                    () -> shadowOf(manager).getNotification(11) != null, 20000));
            Notification n = shadowOf(manager).getNotification(11);
            assertEquals("智能小板升级成功。", shadowOf(n).getContentText().toString());
            // The recorded version still contains the build the board reported.
            assertTrue(FileUtils.readVersionInfo().contains("build 20190101"));
            // The board must have received exactly available() bytes of a freshly opened stream of
            // the asset.
            assertEquals(RuntimeEnvironment.getApplication().getAssets().open("digicap.dav").available(),
                    board.firmwareSize());
        } finally {
            host.stop();
            board.stop();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * REPLACE_EXISTING is needed because newFile has already created the empty target, and a plain
     * copy onto it would throw.
     */
    private File firmware() throws Exception {
        File f = tmp.newFile("digicap.dav");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("digicap.dav")) {
            Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /** Waits until no upgrade worker thread runs: the result has been handled and the login released. */
    private static void awaitUpgradeWorkersEnd() throws InterruptedException {
        // Sets a 15 s deadline, polled every 50 ms, over threads whose class name ends in
        // GeneralUpgradeImpl$UpgradeWorker.
        long end = System.currentTimeMillis() + 15000;
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("GeneralUpgradeImpl$UpgradeWorker"))) {
            assertTrue("upgrade worker still running", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void failedUpgradeShowsNoSuccess() throws Exception {
        HiBoard board = new HiBoard("build 20190101");
        board.start();
        UpgradeMgr mgr = new UpgradeMgr(RuntimeEnvironment.getApplication());
        try {
            int id = mgr.login("127.0.0.1", 8008, "admin", "pw");
            assertTrue(id >= 0);
            // The empty file still makes startUpgrade return 1, so the failure only shows later.
            // Once the workers end and the looper is drained, notification 11 must be absent.
            assertEquals(1, mgr.startUpgrade(id, tmp.newFile("empty.dav").getPath())); // the board fails it
            awaitUpgradeWorkersEnd();
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            assertNull(shadowOf(manager).getNotification(11));
        } finally {
            mgr.destroy();
            board.stop();
        }
    }

    @Test
    public void destroyBeforeTheResultIsShown() throws Exception {
        HiBoard board = new HiBoard("build 20190101");
        board.start();
        UpgradeMgr mgr = new UpgradeMgr(RuntimeEnvironment.getApplication());
        try {
            int id = mgr.login("127.0.0.1", 8008, "admin", "pw");
            assertEquals(1, mgr.startUpgrade(id, firmware().getPath()));
            awaitUpgradeWorkersEnd();
            // The board must have received 86 bytes by the time the workers end.
            assertEquals(86, board.firmwareSize());
            // destroy comes before the looper is drained. The test passes if handling the late
            // result then throws nothing.
            mgr.destroy();
            shadowOf(Looper.getMainLooper()).idle(); // the result's message arrives after destroy
        } finally {
            board.stop();
        }
    }

    @Test
    public void secondUpgradeOnTheSameHelperRuns() throws Exception {
        HiBoard board = new HiBoard("build 20190101");
        board.start();
        // The helper is used without UpgradeMgr, so setDevInfo and init must come before
        // startUpgrade.
        GeneralUpgradeImpl upgrade = new GeneralUpgradeImpl();
        upgrade.setDevInfo("127.0.0.1", 8008, "admin", "pw");
        upgrade.init();
        LinkedBlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        // Progress is ignored, and each result is queued for the test to poll.
        IUpgradeProgress progress = new IUpgradeProgress() {
            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onResult(boolean isSuccess, String errCode) {
                results.add(isSuccess);
            }
        };
        try {
            File file = firmware();
            upgrade.startUpgrade(file.getPath(), progress);
            // Waits up to 10 s. A timeout yields null, which fails the comparison with TRUE.
            assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
            awaitUpgradeWorkersEnd(); // the first upgrade has logged out and ended
            // The same helper and file run a second time, and it too must report success.
            upgrade.startUpgrade(file.getPath(), progress);
            assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
        } finally {
            upgrade.stopUpgrade();
            // The SDK is cleaned up after stopUpgrade and before the board stops.
            com.hikvision.netsdk.HCNetSDK.getInstance().NET_DVR_Cleanup();
            board.stop();
        }
    }
}
