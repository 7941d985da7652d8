/*
 * Holds one face's attribute set decoded from a device buffer, with Chinese labels for three of
 * its codes. createFormBuf reads a fixed 22-byte record from a caller-given offset and fills the
 * fields. The getGenderDesc, getGlassDesc and getExpressDesc methods turn the gender, glass and
 * express codes into labels. The object is tagged with DevCons.FACE_UPLOAD_ATTR_INFO as its
 * dataType, so it travels as a BaseSmartInfo next to the other decoded results. Setters let
 * callers build or adjust a record by hand.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸属性
 */

public class FaceAttributes extends BaseSmartInfo {
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge_stage() {
        return age_stage;
    }

    public void setAge_stage(int age_stage) {
        this.age_stage = age_stage;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Only 0 and 1 are mapped; any other code, negatives included, falls through to 未知.
     */
    public String getGenderDesc(){
        if (gender == 0){
            return "女";
        } else if (gender ==1){
            return "男";
        }
        return "未知";
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGlass() {
        return glass;
    }

    /**
     * Codes 0 to 2 are mapped; for example glass = 3 misses every branch and returns 未知.
     */
    public String getGlassDesc(){
        if (glass == 0){
            return "无眼镜";
        } else if (glass == 1){
            return "有眼镜";
        } else if (glass == 2){
            return "墨镜";
        }
        return "未知";
    }

    public void setGlass(int glass) {
        this.glass = glass;
    }

    public int getExpress() {
        return express;
    }

    /**
     * Codes 0 through 6 map to the seven expression labels in the order the express field lists
     * them; any other value returns 未知.
     */
    public String getExpressDesc(){
        if (express == 0){
            return "中性";
        } else if (express == 1){
            return "高兴";
        } else if (express == 2){
            return "惊讶";
        } else if (express == 3){
            return "害怕";
        } else if (express == 4){
            return "厌恶";
        } else if (express == 5){
            return "难过";
        } else if (express == 6){
            return "愤怒";
        }
        return "未知";
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public int getRace() {
        return race;
    }

    public void setRace(int race) {
        this.race = race;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getNation() {
        return nation;
    }

    public void setNation(int nation) {
        this.nation = nation;
    }

    public int getBeard() {
        return beard;
    }

    public void setBeard(int beard) {
        this.beard = beard;
    }

    public int getHat() {
        return hat;
    }

    public void setHat(int hat) {
        this.hat = hat;
    }

    public int getDataIdx() {
        return dataIdx;
    }

    public void setDataIdx(int dataIdx) {
        this.dataIdx = dataIdx;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    private int dataIdx;//int 属性唯一标记。

    private int faceId;//int 人脸ID唯一标记。

    private int timeStamp;//int	时间戳。

    private int age;//int 年龄。

    private int age_stage;//int 年龄阶段 。

    private int gender;//int 性别	0表示女性,1表示男,其他表示未知 。

    private int glass;//int 眼镜	0表示不戴眼镜,1表示戴眼睛,2表示墨镜 。

    private int express; //int 表情	0中性,1高兴,2惊讶,3害怕,4厌恶,5难过,6愤怒。

    private int race;//int	人种。

    private int mask;//int 口罩。

    private int nation;//int 国籍。

    private int beard;//int 胡子。

    private int hat;//int 是否带帽子。

    /*
     * Parses the face attributes from the buffer, starting at the given offset.
     */
    public static FaceAttributes createFormBuf(byte[]bytes, int offset) {

        // A fresh instance per call; the dataType tag marks the result as an attribute record.
        FaceAttributes smartInfoAttribute = new FaceAttributes();
        smartInfoAttribute.dataType = DevCons.FACE_UPLOAD_ATTR_INFO;

        // Layout from offset: three 4-byte ints (dataIdx, faceId, timeStamp), then ten single
        // bytes, 22 bytes in all. For offset 10 the ints start at 10, 14 and 18, age sits at 22
        // and hat at 31. The buffer must hold all 22 bytes, since the single bytes are indexed
        // directly.
        int index = offset;
        smartInfoAttribute.dataIdx = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        smartInfoAttribute.faceId = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        smartInfoAttribute.timeStamp = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        // Each one-byte attribute is widened to an int by BytesUtils.oneByteToInt, and the index
        // then moves on by one.
        smartInfoAttribute.age = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.age_stage = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.gender = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.glass = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.express = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.race = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.mask = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.nation = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        smartInfoAttribute.beard = BytesUtils.oneByteToInt(bytes[index]);
        index +=1;
        // hat is the last byte of the record, so the index is not advanced after it.
        smartInfoAttribute.hat = BytesUtils.oneByteToInt(bytes[index]);

        return smartInfoAttribute;
    }

    @Override
    public String toString()
    {
        // Prints the raw codes, not the labels from the get...Desc methods.
        return "FaceAttributes{" +
                "dataIdx=" + dataIdx +
                ", faceId=" + faceId +
                ", timeStamp=" + timeStamp +
                ", age=" + age +
                ", age_stage=" + age_stage +
                ", gender=" + gender +
                ", glass=" + glass +
                ", express=" + express +
                ", race=" + race +
                ", mask=" + mask +
                ", nation=" + nation +
                ", beard=" + beard +
                ", hat=" + hat +
                '}';
    }
}
