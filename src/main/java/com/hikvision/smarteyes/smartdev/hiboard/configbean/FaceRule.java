/*
 * Holds a face rule made of a type and up to MAX_ROLE_NUM points, and packs it into a fixed
 * 208-byte message: seven 4-byte header words followed by the points as x,y float pairs. The
 * header carries the type code, a constant 1, an enable flag derived from pointNum, two constant
 * rate words of 1, ruleType and the capped point count.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.graphics.PointF;
import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

import java.util.Arrays;

/**
 * 人脸规则配置
 * 当前只用线和不用规则两种
 */
public class FaceRule extends BaseParam{
    protected static String TAG = FaceRule.class.getSimpleName();
    /**
     * Upper bound on points sent; both the count word and the point loop respect it.
     */
    private static final int MAX_ROLE_NUM = 10;

    private int ruleType = 1;//RULE_TYPE_NONE = 0 or RULE_TYPE_LINE = 1
    /**
     * createCfgBuff reads pointFS[0] through pointFS[pointNum-1], capped at 10, so that many
     * entries must be non-null.
     */
    private int pointNum = 0;
    private PointF[] pointFS = new PointF[MAX_ROLE_NUM]; ///每个点占据4*2个字节

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public PointF[] getPointFS() {
        return pointFS;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public void setPointFS(PointF[] pointFS) {
        this.pointFS = pointFS;
    }

    @Override
    public String toString() {
        return "FaceRule{" +
                "ruleType=" + ruleType +
                ", pointNum=" + pointNum +
                ", pointFS=" + Arrays.toString(pointFS) +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");

        // Header words take 28 bytes and at most 10 points take 80 more, 108 in all, so the tail
        // of the 208 bytes stays zero.
        byte[] buff = new byte[208];
        int indexTemp = 0;

        /* 人脸规则类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_RULE, indexTemp, 4);
        indexTemp += 4;

        /* enable用途+pointNum用途（表示是否有规则）*/
        BytesUtils.intToSendBuffer(buff, 1, indexTemp, 4);
        indexTemp += 4;

        /* enable 人脸规则开关*/
        BytesUtils.intToSendBuffer(buff, pointNum > 0 ? 1 : 0, indexTemp, 4);
        // enable is 1 whenever at least one point is set; with pointNum 0 it is 0 and no points
        // follow.
        indexTemp += 4;

        int byFaceTopRate = 1;
        BytesUtils.intToSendBuffer(buff, byFaceTopRate, indexTemp, 4);
        indexTemp += 4;

        int byEyeTopRate = 1;
        BytesUtils.intToSendBuffer(buff, byEyeTopRate, indexTemp, 4);
        indexTemp += 4;

        /*ruleType*/
        BytesUtils.intToSendBuffer(buff, ruleType, indexTemp, 4);
        indexTemp += 4;

        /*pointNum*/
        BytesUtils.intToSendBuffer(buff, Math.min(pointNum, MAX_ROLE_NUM), indexTemp, 4);
        indexTemp += 4;

        // The count above is capped the same way, so it matches the points serialized below. The
        // clamp also overwrites the stored pointNum.
        if (pointNum > MAX_ROLE_NUM) {
            Log.i(TAG, "createFaceRuleParam error, pointNum > 6");
            pointNum = MAX_ROLE_NUM;
        }

        /*pointFS 一个点占据8个字节 4*2*/
        int i = 0;
        // Each point takes 8 bytes starting at offset 28; with 3 points they fill bytes 28 to 51.
        while (i < pointNum) {
            BytesUtils.floatToSendBuffer(buff, pointFS[i].x, indexTemp, 4);
            indexTemp += 4;
            BytesUtils.floatToSendBuffer(buff, pointFS[i].y, indexTemp, 4);
            indexTemp += 4;

            i++;
        }

        return buff;
    }
}
