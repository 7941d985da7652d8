package com.hikvision.smarteyes.smartdev.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.hikvision.smarteyes.FaceServiceHost;
import com.hikvision.smarteyes.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.hcnet.HiBoard;

/**
 * A board with an older firmware: the service's upgrade thread reads its version, sends the bundled
 * package and ends with the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class HiBoardUpgradeTest {

    @Test
    public void olderBoardIsUpgradedWithNotification() throws Exception {
        HiBoard board = new HiBoard("build 20190101");
        board.start();
        FaceServiceHost host = FaceServiceHost.start("hiboard", 3);
        try {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("notification", FaceServiceHost.idleUntil(
                    () -> shadowOf(manager).getNotification(11) != null, 20000));
            Notification n = shadowOf(manager).getNotification(11);
            assertEquals("智能小板升级成功。", shadowOf(n).getContentText().toString());
            assertTrue(FileUtils.readVersionInfo().contains("build 20190101"));
            assertEquals(RuntimeEnvironment.getApplication().getAssets().open("digicap.dav").available(),
                    board.firmwareSize());
        } finally {
            host.stop();
            board.stop();
        }
    }
}
