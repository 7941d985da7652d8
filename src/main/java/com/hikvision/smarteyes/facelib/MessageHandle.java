/*
 * Answers device-management requests that CommunicateApi delivers for a fixed set of URIs: face
 * library publishing, its capabilities and status, and face comparison conditions. It also uploads
 * per-face publish results. init registers the URIs as filters and installs a listener whose
 * onServerData dispatches on the URI, writes the response string into the same bean and returns
 * it. The protocol of each request becomes the upload destination, which is persisted through
 * SPUtils, restored by the constructor and used by releasePicResultProgress. Comparison conditions
 * are read from and written to ConfigUtils as XML, with scores held as 0–1 fractions internally
 * and sent as 0–100 integers.
 */
package com.hikvision.smarteyes.facelib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.alibaba.fastjson.JSONObject;
import com.melrovo.communicate.bean.IsapiBean;
import com.melrovo.communicate.bean.RemoteData;
import com.melrovo.communicate.bean.ServerStatus;
import com.melrovo.communicate.openapi.CommunicateApi;
import com.melrovo.communicate.openapi.OnEventListener;
import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.smarteyes.smartdev.data.ConfigUtils;
import com.hikvision.smarteyes.smartdev.data.FaceConfig;
import com.hikvision.smarteyes.smartdev.data.SmartConsts;
import com.hikvision.smarteyes.util.DateUtils;
import com.hikvision.smarteyes.util.SPUtils;
import com.hikvision.smarteyes.util.log.DLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MessageHandle {

    private static final String FACE_LIB = "/ISAPI/Publish/Signage/faceLibManage?format=json";
    private static final String FACE_LIB_CAP = "/ISAPI/Publish/Signage/faceLibManage/capabilities?format=json";
    private static final String FACE_LIB_STATUS = "/ISAPI/Publish/Signage/faceLibManage/1/status?format=json";
    private static final String FACE_LIB_DETAIL_STATUS = "/ISAPI/Publish/Signage/faceLibManage/detailStatus?format=json";
    private static final String FACE_CONFIG = "/ISAPI/AccessControl/FaceCompareCond";
    private static final String FACE_CONFIG_CAP = "/ISAPI/AccessControl/FaceCompareCond/capabilities";

    private static final String TAG = "MessageHandle";
    private static final String DA_UPLOAD_DEST = "smarteyes_da_upload_dest";

    /**
     * Only these URIs are passed to CommunicateApi as filters in init. The switch in onServerData
     * compares the full URI string, query part included, against the same constants.
     */
    private String[] actionFilter = {
            FACE_LIB,
            FACE_LIB_CAP,
            FACE_LIB_STATUS,
            FACE_LIB_DETAIL_STATUS,
            FACE_CONFIG,
            FACE_CONFIG_CAP
    };

    private static MessageHandle messageHandle;
    /**
     * Static and shared. It holds "EZSDK" until a request's protocol or the value persisted by the
     * constructor replaces it.
     */
    private static String uploadDest = "EZSDK";

    /**
     * Null and the current value are ignored, so the preference is written only when the
     * destination actually changes.
     */
    public static void setUploadDest(String dest){
        if(dest != null && !uploadDest.equals(dest)) {
            uploadDest = dest;
            SPUtils.get().putValue(DA_UPLOAD_DEST, uploadDest);
        }
    }

    /**
     * Created on the first FACE_LIB request and reused for every later one.
     */
    private FaceLibHandle faceLibHandle;

    /**
     * A null or empty stored value keeps the default. A stored value other than "EZSDK" goes
     * through setUploadDest, which adopts it and writes the same value back.
     */
    private MessageHandle() {
        String savedDes = SPUtils.get().getString(DA_UPLOAD_DEST);
        DLog.i(TAG, "MessageHandle upload saved dest = " + savedDes);
        if(savedDes != null && !savedDes.isEmpty()){
            setUploadDest(savedDes);
        }
    }

    /**
     * Lazy singleton guarded by the class lock, so the constructor and its preference read run
     * once. The static uploadDest holds the persisted value only after the first call here.
     */
    public static synchronized MessageHandle get() {
        if (null == messageHandle) {
            messageHandle = new MessageHandle();
        }
        return messageHandle;
    }

    /**
     * Must be called before any request can be answered. The filters are added after
     * CommunicateApi's init and before the listener is installed.
     */
    public void init(Context context) {
        CommunicateApi.get().init(context);
        CommunicateApi.get().addFilters(actionFilter);
        CommunicateApi.get().setOnEventChangeListener(new OnEventListener() {
            @Override
            public void onStatus(ServerStatus s) {
                DLog.i(TAG, "STATUS :" + s.getStatus() + ",");
            }

            @Override
            public RemoteData onServerData(RemoteData data) {
                // The cast assumes every RemoteData reaching this listener is an IsapiBean.
                IsapiBean bean = (IsapiBean) data;
                DLog.i(TAG, "URI :" + bean.getUri());
                // Every request, whatever its URI, redirects later uploads to its protocol. A null
                // protocol leaves the destination as it was.
                setUploadDest(bean.getProtocol());

                switch (bean.getUri()) {
                    case FACE_LIB:
                        if (faceLibHandle == null) {
                            faceLibHandle = new FaceLibHandle();
                        }
                        // The code returned by FaceLibHandle goes to SmartConsts.getRetStr
                        // together with the URI. The third argument is true here and false for the
                        // face config PUT.
                        int errCode = faceLibHandle.handleFaceLib(bean);
                        bean.setIsapiStr(SmartConsts.getRetStr(bean.getUri(),
                                errCode, true));
                        break;

                    case FACE_LIB_CAP:
                        bean.setIsapiStr(handleCap());
                        break;

                    case FACE_LIB_STATUS:
                    case FACE_LIB_DETAIL_STATUS:
                        // status queries are answered with a fixed error code
                        bean.setIsapiStr(SmartConsts.getRetStr(bean.getUri(),
                                1025, true));
                        break;

                    case FACE_CONFIG:
                        // Only PUT and GET set a response string. Any other method returns the
                        // bean with its isapiStr unchanged.
                        if(bean.getMethod().equals("PUT")){
                            int ret = setFaceConfig(bean);
                            bean.setIsapiStr(SmartConsts.getRetStr(bean.getUri(),ret, false));
                        }else if(bean.getMethod().equals("GET")){
                            bean.setIsapiStr(getFaceConfig());
                        }
                        break;

                    case FACE_CONFIG_CAP:
                        bean.setIsapiStr(getFaceConfigCap());
                        break;

                    // Any URI not listed above returns the bean without setting a response string.
                    default:
                        break;
                }
                // The same object carries both the request and the response.
                return bean;
            }
        });
    }


    public void quit() {
        CommunicateApi.get().quit();
    }

    /**
     * A fixed JSON capability document that does not read the stored config. It gives the taskID
     * range 1–256, the three operateType options and the allowed FaceFile sources and lengths.
     */
    private String handleCap() {
        return "{\"FaceLibCap\":{" +
                "\"taskID\":{\"@min\":1,\"@max\":256}," +
                "\"operateType\":{\"@opt\":[\"publishData\",\"deleteData\",\"deleteAll\"]}," +
                "\"FaceFile\":{" +
                "\"srcType\":{\"@opt\":[\"oss\",\"cloudStorage\"]}," +
                "\"OSSInfo\":{\"bucketName\":{\"@min\":1,\"@max\":256},\"objectKey\":{\"@min\":1,\"@max\":256},\"URL\":{\"@min\":1,\"@max\":256}}," +
                "\"cloudStorageURL\":{\"@min\":1,\"@max\":2}" +
                "}" +
                "}" +
                "}";
    }

    /**
     * Builds an event JSON that holds device IP, ISO 8601 time, serial number and a nested
     * ReleasePicResultProgress record. It sends the JSON as an upload bean to the current
     * uploadDest and returns the code from sendData. Being static, it can run before get(), in
     * which case the default destination is used.
     */
    public static int releasePicResultProgress(String faceId, String taskId, boolean success, String description) {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("ipAddress", InfonNetworkApi.getOptimalIp());
        jsonObject.put("dateTime", DateUtils.getIOS8601Time());
        // Each event reports exactly one active post.
        jsonObject.put("activePostCount", 1);
        jsonObject.put("eventType", "releasePicResultProgress");
        jsonObject.put("eventState", "active");
        jsonObject.put("eventDescription", "releasePicResultProgress");
        jsonObject.put("serialNumber", InfoSystemApi.getSerialNumber());

        JSONObject rppr = new JSONObject();

        rppr.put("releaseType", "administrativeClass");
        rppr.put("taskId", taskId);
        rppr.put("personId", faceId);
        rppr.put("success", success);
        rppr.put("description", description);

        jsonObject.put("ReleasePicResultProgress", rppr);

        IsapiBean bean = IsapiBean.createUpload(uploadDest);
        bean.setIsapiStr(jsonObject.toJSONString());
        int ret = CommunicateApi.get().sendData(bean);
        DLog.i(TAG, "releasePicResultProgress: sendData faceId = " + faceId
                + ",dest = " + uploadDest + ",ret = " + ret);
        return ret;
    }

    protected void faceConfigCap(){
    }

    /**
     * Emits the same elements as getFaceConfig, adding min/max or opt attributes that give the
     * accepted ranges, with the current values as text. Any exception yields null, and that null
     * becomes the response string.
     */
    private String getFaceConfigCap(){
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            StringWriter stringWriter = new StringWriter();
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("utf-8",null);

            FaceConfig config = ConfigUtils.getFaceConfig();

            xmlSerializer.startTag(null, "FaceCompareCond");
            xmlSerializer.attribute(null, "version", "2.0");
            xmlSerializer.attribute(null, "xmlns", "http://www.isapi.org/ver20/XMLSchema");

            xmlSerializer.startTag(null, "interorbitalDistance");
            xmlSerializer.attribute(null, "min", "0");
            xmlSerializer.attribute(null, "max", "255");
            // Eye distance is written as stored. The range attribute 0–255 is descriptive only and
            // is not checked here.
            xmlSerializer.text(String.valueOf(config.getEyeDistance()));
            xmlSerializer.endTag(null, "interorbitalDistance");

            xmlSerializer.startTag(null, "faceScore");
            xmlSerializer.attribute(null, "min", "0");
            xmlSerializer.attribute(null, "max", "100");
            // The stored fraction is scaled to a percentage and truncated by the int cast. For
            // example, 0.355 becomes 35.5 and is written as 35.
            xmlSerializer.text(String.valueOf((int) (config.getFaceScore() * 100)));
            xmlSerializer.endTag(null, "faceScore");

            xmlSerializer.startTag(null, "similarity");
            xmlSerializer.attribute(null, "min", "0.0");
            xmlSerializer.attribute(null, "max", "1.0");
            // Similarity is written as the raw float, such as 0.8, with no scaling.
            xmlSerializer.text(String.valueOf(config.getFaceSim()));
            xmlSerializer.endTag(null, "similarity");

            xmlSerializer.startTag(null, "antiFake");
            xmlSerializer.attribute(null, "min", "0");
            xmlSerializer.attribute(null, "max", "100");
            // Scaled the same way as faceScore: a live threshold of 0.75 is written as 75.
            xmlSerializer.text(String.valueOf((int) (config.getLiveThreshold() * 100)));
            xmlSerializer.endTag(null, "antiFake");

            // face select type: 0 = middle, 1 = biggest, 3 = all
            String select = "all";
            // A select type outside 0, 1 and 3, such as 2, falls through and is reported as "all".
            int cType = config.getnFaceSelectType();
            if(cType == 0){
                select = "middle";
            }else if(cType == 1){
                select = "biggest";
            }else if(cType == 3){
                select = "all";
            }
            xmlSerializer.startTag(null, "chooseType");
            xmlSerializer.attribute(null, "opt", "middle,biggest,all");
            xmlSerializer.text(select);
            xmlSerializer.endTag(null, "chooseType");

            xmlSerializer.endTag(null, "FaceCompareCond");

            xmlSerializer.endDocument();

            DLog.i(TAG,"getFaceConfigCap:config = " + stringWriter.toString());
            return stringWriter.toString();

        } catch (Exception e) {
            DLog.e(TAG, "error occurred while creating xml file");
            return null;
        }
    }

    /**
     * Current comparison conditions as XML without range attributes, used for GET. Returns null if
     * serialization throws.
     */
    private String getFaceConfig() {

        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            StringWriter stringWriter = new StringWriter();
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("utf-8",null);

            FaceConfig config = ConfigUtils.getFaceConfig();

            xmlSerializer.startTag(null, "FaceCompareCond");
            xmlSerializer.attribute(null, "version", "2.0");
            xmlSerializer.attribute(null, "xmlns", "http://www.isapi.org/ver20/XMLSchema");
            xmlSerializer.startTag(null, "interorbitalDistance");
            xmlSerializer.text(String.valueOf(config.getEyeDistance()));
            xmlSerializer.endTag(null, "interorbitalDistance");

            xmlSerializer.startTag(null, "faceScore");
            // Uses the same truncating percentage conversion as the capability XML, so GET and
            // capability responses agree.
            xmlSerializer.text(String.valueOf((int) (config.getFaceScore() * 100)));
            xmlSerializer.endTag(null, "faceScore");

            xmlSerializer.startTag(null, "similarity");
            xmlSerializer.text(String.valueOf(config.getFaceSim()));
            xmlSerializer.endTag(null, "similarity");

            xmlSerializer.startTag(null, "antiFake");
            xmlSerializer.text(String.valueOf((int) (config.getLiveThreshold() * 100)));
            xmlSerializer.endTag(null, "antiFake");

            String select = "all";
            int cType = config.getnFaceSelectType();
            if(cType == 0){
                select = "middle";
            }else if(cType == 1){
                select = "biggest";
            }else if(cType == 3){
                select = "all";
            }
            xmlSerializer.startTag(null, "chooseType");
            xmlSerializer.text(select);
            xmlSerializer.endTag(null, "chooseType");

            xmlSerializer.endTag(null, "FaceCompareCond");

            xmlSerializer.endDocument();

            DLog.i(TAG,"getFaceConfig:config = " + stringWriter.toString());
            return stringWriter.toString();

        } catch (Exception e) {
            DLog.e(TAG, "error occurred while creating xml file");
            return null;
        }
    }

    /**
     * Applies an ISAPI FaceCompareCond XML body on top of the current face config and returns the
     * code from saving it. A null bean, null data, a parser/IO failure or a number that does not
     * parse returns 1000 and nothing is saved.
     */
    private int setFaceConfig(IsapiBean bean){
        int retCode = 1000;
        if(bean == null || bean.getData() == null){
            return retCode;
        }

        String data = bean.getData();
        Log.i(TAG, "setFaceConfig: data = " + data);
        try {
            // Starts from the stored config, so tags missing from the body keep their values. A
            // body containing only similarity changes only faceSim.
            FaceConfig faceConfig = ConfigUtils.getFaceConfig();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(new StringReader(data));
            boolean iscontinue = true;
            // Reads until END_DOCUMENT. Tags are matched by name only, at any nesting depth.
            // Empty or non-numeric text in a numeric tag throws NumberFormatException, which the
            // catch below turns into 1000.
            while(iscontinue){
                int eventType = pullParser.next();
                switch(eventType){
                    case XmlPullParser.START_TAG: {
                        String name = pullParser.getName();
                        if ("interorbitalDistance".equals(name)) {
                            // Eye distance is taken as given, with no bounds check.
                            faceConfig.setEyeDistance(Integer.parseInt(pullParser.nextText()));
                        } else if ("faceScore".equals(name)) {
                            // lower bound for the face score
                            int score = Integer.parseInt(pullParser.nextText());
                            // Scores under 20 are raised to 20. An input of 10 is saved as 0.2,
                            // and an input of 50 as 0.5.
                            if(score < 20){
                                score = 20;
                            }
                            faceConfig.setFaceScore((float)score / 100);
                        } else if ("similarity".equals(name)) {
                            // lower bound for the similarity
                            float sim = Float.parseFloat(pullParser.nextText());
                            // Values under 0.5 are raised to 0.5. An input of 0.3 is saved as 0.5,
                            // while 0.9 is kept.
                            if(sim < 0.5){
                                sim = 0.5f;
                            }
                            faceConfig.setFaceSim(sim);
                        } else if ("antiFake".equals(name)) {
                            // An integer percent with no clamp: 80 becomes 0.8. A decimal such as
                            // "0.8" fails Integer.parseInt and returns 1000.
                            faceConfig.setLiveThreshold((float) Integer.parseInt(pullParser.nextText()) / 100);
                        } else if ("identifyType".equals(name)) {
                            String text = pullParser.nextText();
                            // "single" maps to 0, and any other text, including empty, maps to 1.
                            // Neither XML writer reports this field back.
                            if ("single".equals(text)) {
                                faceConfig.setnDecType(0);
                            } else {
                                faceConfig.setnDecType(1);
                            }
                        } else if ("chooseType".equals(name)) {
                            String select = pullParser.nextText();
                            // Mirrors the writers' mapping. An unrecognized value leaves the
                            // existing select type in place.
                            if ("middle".equals(select)) {
                                faceConfig.setnFaceSelectType(0);
                            } else if ("biggest".equals(select)) {
                                faceConfig.setnFaceSelectType(1);
                            } else if ("all".equals(select)) {
                                faceConfig.setnFaceSelectType(3);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_DOCUMENT:{
                        // Reaching the end of the document stops the loop. Text, end-tag and other
                        // events are skipped.
                        iscontinue = false;
                    }
                }
            }

            // Saving happens only after the whole body has parsed, so a failure partway through
            // never reaches this call.
            retCode = ConfigUtils.setFaceConfig(faceConfig);
            DLog.i(TAG, "setFaceConfig: faceConfig = " + faceConfig + ",ret = " + retCode);

        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
            DLog.i(TAG, "setFaceConfig: error. ");
            // Only parser, IO and number-format failures are caught and mapped to 1000.
            retCode = 1000;
        }
        return retCode;
    }
}
