/*
 * Holds face recognition settings as a bean that ConfigUtils saves through Gson. These are the
 * thresholds, the liveness and picture-selection modes, the capture and stranger-alarm flags, the
 * recognition interval, an optional detection rectangle and the face library limit. configCheck
 * validates the values for a given support mode and returns 0 or the code of the first failing
 * rule. It can also rewrite nDecType, so callers should treat it as a step that may change the
 * object before it is saved.
 */
package com.hikvision.smarteyes.smartdev.data;

import android.graphics.Rect;
import android.util.Log;

public class FaceConfig {
    private float faceSim; // 模板阈值
    private float faceScore; //人脸图片阈值
    private float liveThreshold; //活体阈值
    private int eyeDistance; //两眼距离阈值
    private int nDecType; //活体模式
    private int nFaceSelectType; //选图模式
    private boolean isRecogCapture=false; // 是否抓拍
    private boolean isAlarmStrange = false;//是否陌生人报警
    private boolean isAttr = false; //是否人脸属性分析
    /**
     * configCheck accepts only 0 to 3600.
     */
    private int recogInterval=0;
    /**
     * The rectangle is in pixel coordinates, and null means the whole frame. Only a non-null
     * rectangle is range-checked in configCheck.
     */
    private Rect detectRect;
    /**
     * ConfigUtils.setFaceConfig passes this to FaceBuildMgr.setMaxLibLimit, and configCheck does
     * not check its range.
     */
    private int maxFaceLibLimit = 50000;
    private boolean isSmartLight = false;

    public boolean isSmartLight() {
        return isSmartLight;
    }

    public void setSmartLight(boolean smartLight) {
        isSmartLight = smartLight;
    }

    public int getMaxFaceLibLimit() {
        return maxFaceLibLimit;
    }

    public void setMaxFaceLibLimit(int maxFaceLibLimit) {
        this.maxFaceLibLimit = maxFaceLibLimit;
    }

    public float getFaceSim() {
        return faceSim;
    }

    public void setFaceSim(float faceSim) {
        this.faceSim = faceSim;
    }

    public float getFaceScore() {
        return faceScore;
    }

    public void setFaceScore(float faceScore) {
        this.faceScore = faceScore;
    }

    public float getLiveThreshold() {
        return liveThreshold;
    }

    public void setLiveThreshold(float liveThreshold) {
        this.liveThreshold = liveThreshold;
    }

    public int getEyeDistance() {
        return eyeDistance;
    }

    public void setEyeDistance(int eyeDistance) {
        this.eyeDistance = eyeDistance;
    }

    public int getnDecType() {
        return nDecType;
    }

    public void setnDecType(int nDecType) {
        this.nDecType = nDecType;
    }

    public int getnFaceSelectType() {
        return nFaceSelectType;
    }

    public void setnFaceSelectType(int nFaceSelectType) {
        this.nFaceSelectType = nFaceSelectType;
    }

    public boolean isRecogCapture() {
        return isRecogCapture;
    }

    public boolean isAttr() {
        return isAttr;
    }

    public void setAttr(boolean attr) {
        isAttr = attr;
    }

    public void setRecogCapture(boolean recogCapture) {
        isRecogCapture = recogCapture;
    }

    public boolean isAlarmStrange() {
        return isAlarmStrange;
    }

    public void setAlarmStrange(boolean alarmStrange) {
        isAlarmStrange = alarmStrange;
    }

    public int getRecogInterval() {
        return recogInterval;
    }

    public void setRecogInterval(int recogInterval) {
        this.recogInterval = recogInterval;
    }
    /**
     * The checks run in a fixed order and the first failure decides the code. For example, a
     * config with both a faceSim of 0.3 and an interval of 5000 returns 1210.
     */
    public int configCheck(int nSupport){
        if(getFaceSim()<0.5 ||getFaceSim()>1.0f){
            return 1210;
        }
        // A faceScore of exactly 0.0 is allowed outside the 0.2 to 1.0 range: 0.1 returns 1211,
        // while 0.0 passes.
        if((getFaceScore()<0.2 ||getFaceScore()>1.0f)&&getFaceScore()!=0.0f){
            return 1211;
        }
        if(getLiveThreshold()<0.0f ||getLiveThreshold()>1.0f){
            return 1212;
        }
        if(getEyeDistance()<0|| getEyeDistance()>255){
            return 1213;
        }
        // Only selection modes 0, 1 and 3 are accepted, so a mode of 2 returns 1215.
        if(getnFaceSelectType()!=0 && getnFaceSelectType()!=1 && getnFaceSelectType()!=3){
            return 1215;
        }
        if(getRecogInterval()<0 || getRecogInterval()>3600){
            return 1218;
        }

        // Liveness mode 2 is lowered to 1 whenever capture or stranger alarm is on, and the check
        // then goes on as normal.
        if(nDecType==2&&(isRecogCapture||isAlarmStrange)){
            nDecType=1;
        }

        // Under support 1 any non-null rectangle is rejected with 1206.
        if(detectRect != null){
            if(nSupport == 1){
                return 1206;
            }
            Log.e("detectRect","detectRect.top =" +detectRect.top+" detectRect.left = "+detectRect.left +" detectRect.right = "+detectRect.right +"detectRect.bottom = "+detectRect.bottom);
            // Each edge must lie within 0 to 1920.
            if(detectRect.top<0||detectRect.left<0||detectRect.right<0||detectRect.bottom<0
                    ||detectRect.top>1920||detectRect.left>1920||detectRect.right>1920||detectRect.bottom>1920){
                return 1216;
            }
            // Right and bottom may not both exceed 1080. Right 1500 with bottom 1200 returns 1216,
            // while right 1500 with bottom 1000 passes this step.
            if(detectRect.right>1080&&detectRect.bottom>1080){
                return 1216;
            }
            int width = detectRect.right - detectRect.left;
            int height = detectRect.bottom - detectRect.top;
            if(nSupport == 1){
                if(width < 64 || height < 64){
                    return 1216;
                }
            }else{
                // Other support modes need at least 300 pixels in each direction and at most 1080
                // in height. For example, (100,100,500,500) gives 400 by 400 and passes, while a
                // right edge left of the left edge gives a negative width that fails here.
                if(width < 300 || height < 300 || height>1080){
                    return 1216;
                }
            }
        }
        return 0;
    }
    public Rect getDetectRect() {
        return detectRect;
    }

    /**
     * Stores the rectangle without any checks and always returns 0, since validation happens only
     * in configCheck.
     */
    public int setDetectRect(Rect detectRect) {
        this.detectRect = detectRect;
        return 0;
    }

    @Override
    public String toString() {
        return "FaceConfig{" +
                "detectRect=" + detectRect +
                ", faceSim=" + faceSim +
                ", faceScore=" + faceScore +
                ", liveThreshold=" + liveThreshold +
                ", eyeDistance=" + eyeDistance +
                ", nFaceSelectType=" + nFaceSelectType +
                ", isRecogCapture=" + isRecogCapture +
                ", isAlarmStrange=" + isAlarmStrange +
                ", recogInterval=" + recogInterval +
                '}';
    }
}
