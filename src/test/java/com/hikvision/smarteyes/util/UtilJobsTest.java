/*
 * Saves a face config through SPUtils and checks that it outlives release() and a second init(),
 * and that ConfigUtils falls back to a similarity of 0.8 when the "face_config_key" entry is
 * absent.
 */
package com.hikvision.smarteyes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.data.ConfigUtils;
import com.hikvision.smarteyes.smartdev.data.FaceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The util rules the face jobs rest on, through the beans and callers that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    @Test
    public void faceConfigSurvivesARestartOfThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // init must run before ConfigUtils reads the config, because the first read already
        // expects the default of 0.8.
        SPUtils.get().init(context);
        FaceConfig config = ConfigUtils.getFaceConfig();
        assertEquals(0.8f, config.getFaceSim(), 0f);
        config.setFaceSim(0.9f);
        SPUtils.get().putValue("face_config_key", new Gson().toJson(config));
        SPUtils.get().putValue("hiboard_task_status", 4);
        // After release(), reads give null until init is called again, so the saved values are
        // checked only after a fresh init.
        SPUtils.get().release();
        assertNull(SPUtils.get().getString("face_config_key"));

        SPUtils.get().init(context);
        assertEquals(0.9f, ConfigUtils.getFaceConfig().getFaceSim(), 0f);
        assertEquals(4, SPUtils.get().getInt("hiboard_task_status"));
        // Removing the key sends getFaceConfig back to its default, so the 0.9 written above is
        // not held in memory past the stored entry.
        SPUtils.get().remove("face_config_key");
        assertFalse(SPUtils.get().contain("face_config_key"));
        assertEquals(0.8f, ConfigUtils.getFaceConfig().getFaceSim(), 0f);
    }
}
