package com.hikvision.smarteyes.smartdev.hiboard;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.configbean.BaseParam;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * Face build switch and face score config.
 */

public class FaceBuildSwitch extends BaseParam {
    protected static String TAG = "FaceBuildSwitch";

    private boolean faceBuildSwitch;
    private int faceScore = 20;

    /**
     * Get face build switch.
     *
     * @return true if face building is enabled else false.
     */
    public boolean isFaceBuildSwitch() {
        return faceBuildSwitch;
    }

    /**
     * Set face build switch.
     *
     * @param faceBuildSwitch true to enable face building, else false.
     */
    public void setFaceBuildSwitch(boolean faceBuildSwitch) {
        this.faceBuildSwitch = faceBuildSwitch;
    }

    /**
     * get face score.
     *
     * @return face score.
     */
    public int getFaceScore() {
        return faceScore;
    }

    /**
     * Set face score. Default is 20;
     *
     * @param faceScore face score.
     */
    public void setFaceScore(int faceScore) {
        this.faceScore = faceScore;
    }

    @Override
    public String toString() {
        return "FaceBuildSwitch{" +
                "faceBuildSwitch=" + faceBuildSwitch +
                ", faceScore=" + faceScore +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        byte[] faceBuild = new byte[16];

        int buffIndex = 0;

        BytesUtils.intToSendBuffer(faceBuild, DevCons.SET_FACE_BUILD_SWITCH, buffIndex, 4);//len
        buffIndex += 4;
        BytesUtils.intToSendBuffer(faceBuild, faceBuildSwitch ? 1 : 0, buffIndex, 4);
        buffIndex += 4;
        BytesUtils.intToSendBuffer(faceBuild, faceScore, buffIndex, 1);

        return faceBuild;
    }
}
