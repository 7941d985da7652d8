/*
 * Loads and saves the face recognition configuration. It is kept as Gson JSON under the
 * "face_config_key" entry of SPUtils. getFaceConfig returns the stored FaceConfig, or a default
 * one when none is stored. setFaceConfig first runs FaceConfig.configCheck against the support
 * mode reported by FaceBuildMgr. It then saves the object, updates the face library limit and
 * pushes the thresholds to the engine that the mode selects.
 */
package com.hikvision.smarteyes.smartdev.data;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.smarteyes.db.FaceBuildMgr;
import com.hikvision.smarteyes.smartdev.android.Recognition;
import com.hikvision.smarteyes.smartdev.hiboard.HiBoardMgr;
import com.hikvision.smarteyes.util.MirrorUtil;
import com.hikvision.smarteyes.util.SPUtils;

/**
 * 识别配置类
 **/
public class ConfigUtils {

    public static FaceConfig getFaceConfig(){
        FaceBuildMgr.getInstance().getSupport();
        SPUtils spUtils = SPUtils.get();
        if(spUtils.contain("face_config_key")){
            String faceConfigJsonStr = spUtils.getString("face_config_key");
            // The stored JSON is read back into a FaceConfig, and a Rect detect area is restored
            // with it.
            FaceConfig tmpFaceConfig =new Gson().fromJson(faceConfigJsonStr, new TypeToken<FaceConfig>() {}.getType());
            // Gson can still return null here, for example when the stored text holds no JSON
            // value, so the same defaults as the missing-key branch are built.
            if(tmpFaceConfig == null){
                tmpFaceConfig = new FaceConfig();
                tmpFaceConfig.setEyeDistance(0);
                tmpFaceConfig.setFaceScore(0.5f);
                tmpFaceConfig.setFaceSim(0.8f);
                tmpFaceConfig.setLiveThreshold(0);
                tmpFaceConfig.setnDecType(1);
                tmpFaceConfig.setnFaceSelectType(3);
                tmpFaceConfig.setDetectRect(null);
            }
            return tmpFaceConfig;
        }else{
            // The defaults pass configCheck. Fields not set here keep FaceConfig's initial values,
            // such as the 50000 library limit and all flags off.
            FaceConfig faceConfig = new FaceConfig();
            faceConfig.setEyeDistance(0);
            faceConfig.setFaceScore(0.5f);
            faceConfig.setFaceSim(0.8f);
            faceConfig.setLiveThreshold(0);
            faceConfig.setnDecType(1);
            faceConfig.setnFaceSelectType(3);
            faceConfig.setDetectRect(null);
            return faceConfig;
        }
    }

    /**
     * Returns 0 on success and 1000 for a null config. Otherwise it returns the first nonzero
     * configCheck code, the engine's result under support 1, or 1206 when support is neither 1 nor
     * 2.
     */
    public static int setFaceConfig(FaceConfig faceConfig){
        if(faceConfig == null){
            return 1000;
        }
        int nSupport = FaceBuildMgr.getInstance().getSupport();
        int result = faceConfig.configCheck(nSupport);
        if(result != 0){
            return result;
        }
        // The config is saved only after validation passes and before any engine call, so a
        // failing engine call still leaves the new settings stored. The JSON also holds any
        // nDecType change that configCheck made.
        String faceConfigJsonStr= new Gson().toJson(faceConfig);
        SPUtils.get().putValue("face_config_key",faceConfigJsonStr);

        FaceBuildMgr.getInstance().setMaxLibLimit(faceConfig.getMaxFaceLibLimit());
        // Support 1 copies the fields into Recognition.FACE_COMPARE_CONFIG. Support 2 only
        // triggers HiBoardMgr.hiBoardConfig and reports success.
        if(nSupport == 1){
            Recognition.FACE_COMPARE_CONFIG face_compare_config = new Recognition.FACE_COMPARE_CONFIG();
            face_compare_config.fLiveThreshold = faceConfig.getLiveThreshold();//活体阈值
            face_compare_config.fQuality = faceConfig.getFaceScore();//图片质量阈值
            face_compare_config.fSimilarity = faceConfig.getFaceSim();//模板阈值
            face_compare_config.nDecType = faceConfig.getnDecType();//活体模式
            face_compare_config.nEyeDistance = faceConfig.getEyeDistance();//两眼距离阈值
            face_compare_config.nFaceSelectType =faceConfig.getnFaceSelectType();//选图模式
            Rect rect = faceConfig.getDetectRect();
            if(rect != null){
                // 镜像后按1920x1080归一化
                Rect mirrorRect = MirrorUtil.getRectRuleMirror(rect.left, rect.top, rect.right, rect.bottom);
                // Example: a mirrored rect from (480,270) to (1440,810) gives fX 0.25, fY 0.25,
                // fWidth 0.5 and fHeight 0.5.
                face_compare_config.fX = mirrorRect.left/1920.0f;
                face_compare_config.fY = mirrorRect.top/1080.0f;
                face_compare_config.fWidth = (mirrorRect.right-mirrorRect.left)/1920.0f;
                face_compare_config.fHeight = (mirrorRect.bottom-mirrorRect.top)/1080.0f;
            }else{
                // With no rectangle the engine gets the whole frame: origin 0,0 with full
                // normalized width and height.
                face_compare_config.fX = 0.0f;
                face_compare_config.fY = 0.0f;
                face_compare_config.fWidth = 1.0f;
                face_compare_config.fHeight = 1.0f;
            }
            return Recognition.getInstace().frFaceConfig(face_compare_config);
        }else if(nSupport == 2){
            HiBoardMgr.get().hiBoardConfig();
            return 0;
        }

        return 1206;
    }

}
