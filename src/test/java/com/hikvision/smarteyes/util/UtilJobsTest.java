package com.hikvision.smarteyes.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.android.Recognition;
import com.hikvision.smarteyes.smartdev.data.ConfigUtils;
import com.hikvision.smarteyes.smartdev.data.FaceConfig;
import com.hikvision.smarteyes.smartdev.hiboard.AlarmRetHeader;
import com.hikvision.smarteyes.smartdev.hiboard.FacePicHeader;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceLiveSwitch;
import com.hikvision.smarteyes.smartdev.stream.CommHead;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The util rules the face jobs rest on, through the beans and callers that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void beansReadBackWhatTheyWrite() {
        // host order: the face library blob the client uploads (getData/readData)
        Recognition.FACE_MODEL_LIB_DATA lib = new Recognition.FACE_MODEL_LIB_DATA(2);
        lib.setItemData(0, 0x01020304, 3, new byte[]{7, 8, 9});
        lib.setItemData(1, -5, 1024, new byte[1024]);
        Recognition.FACE_MODEL_LIB_DATA back = Recognition.FACE_MODEL_LIB_DATA.readData(lib.getData());
        assertEquals(2, back.nFaceNum);
        assertArrayEquals(new int[]{0x01020304, -5}, back.nFaceId);
        assertArrayEquals(new int[]{3, 1024}, back.nFaceModelInputDataLen);
        assertEquals(9, back.byFaceModelInputData[2]);
        byte[] blob = lib.getData();
        assertEquals(4, blob[4]); // lowest byte first

        // the picture header sent to the board and read back from its feature alarm
        FacePicHeader header = new FacePicHeader(70000);
        header.setDataLen(123456);
        header.setPadLen(3);
        header.setPicWidth(1920);
        header.setPicHeight(1080);
        header.setFaceName("张三 li");
        FacePicHeader read = FacePicHeader.createFormBuf(header.createCfgBuff(), 0);
        assertEquals(70000, read.getFaceId());
        assertEquals(123456, read.getDataLen());
        assertEquals(3, read.getPadLen());
        assertEquals(1920, read.getPicWidth());
        assertEquals(1080, read.getPicHeight());
        assertEquals("张三 li", read.getFaceName());

        FaceLiveSwitch live = new FaceLiveSwitch();
        live.setFaceLiveSwitch(0.75f);
        assertEquals(0.75f, BytesUtils.recvBufToFloat(live.createCfgBuff(), 8, 4), 0f);

        // network order: the reply header to the board matches the stream head's htonl
        AlarmRetHeader ret = new AlarmRetHeader();
        ret.setRetVal(0x0A0B0C0D);
        byte[] buf = ret.createSendBuf();
        assertArrayEquals(CommHead.htonlIntToByteArray(16), java.util.Arrays.copyOfRange(buf, 0, 4));
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C, 0x0D}, java.util.Arrays.copyOfRange(buf, 8, 12));
    }

    @Test
    public void faceConfigSurvivesARestartOfThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.get().init(context);
        FaceConfig config = ConfigUtils.getFaceConfig();
        assertEquals(0.8f, config.getFaceSim(), 0f);
        config.setFaceSim(0.9f);
        SPUtils.get().putValue("face_config_key", new Gson().toJson(config));
        SPUtils.get().putValue("hiboard_task_status", 4);
        SPUtils.get().release();
        assertNull(SPUtils.get().getString("face_config_key"));

        SPUtils.get().init(context);
        assertEquals(0.9f, ConfigUtils.getFaceConfig().getFaceSim(), 0f);
        assertEquals(4, SPUtils.get().getInt("hiboard_task_status"));
        SPUtils.get().remove("face_config_key");
        assertFalse(SPUtils.get().contain("face_config_key"));
        assertEquals(0.8f, ConfigUtils.getFaceConfig().getFaceSim(), 0f);
    }

    @Test
    public void buildPictureBecomesEvenSizedJpegAndNv21() throws Exception {
        // the model build path: optimise the picture, read its size, convert to NV21
        byte[] jpg = PicUtils.getOptimalJpg(writePicture(101, 61), 0);
        assertNotNull(jpg);
        int[] options = PicUtils.getPicOptions(jpg);
        assertArrayEquals(new int[]{100, 60}, options);
        YuvUtil.YuvBean yuv = YuvUtil.bitmapToNV21(BitmapFactory.decodeByteArray(jpg, 0, jpg.length));
        assertEquals(100, yuv.width);
        assertEquals(60, yuv.height);
        assertEquals(100 * 60 * 3 / 2, yuv.data.length);

        assertArrayEquals(new int[]{1920, 480}, PicUtils.getPicOptions(PicUtils.getOptimalJpg(writePicture(3840, 960), 0)));
    }

    private String writePicture(int width, int height) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        File file = tmp.newFile(width + "x" + height + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        return file.getPath();
    }
}
