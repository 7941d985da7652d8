/*
 * Holds face results as parallel arrays, one per attribute (box position, width, height,
 * confidence, orientation, and eye, nose tip and mouse coordinates), where index i in every array
 * describes face i and nFaceTargetNum counts the valid leading entries. getRectDataList and
 * setRectDataList convert between these arrays and a list of per-face RectData objects. Parcelable
 * support writes the count and then each array in a fixed order, and the Parcel constructor reads
 * them back in that same order so the object can travel in a Parcel. print and toString render the
 * values for logging.
 */
package com.hikvision.smarteyes.smartdev.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FACE_RECT_KEYLANDMARK_DATA implements Parcelable {
    /**
     * Cache reused by getRectDataList; it is not parcelled, so after unparcelling it stays null
     * until getRectDataList is first called.
     */
    private List<RectData> list;
    /**
     * Only the first nFaceTargetNum slots of each array are read by getRectDataList and print;
     * later slots may hold stale values.
     */
    public int nFaceTargetNum; /////< 外检人脸个数
    public float fXLeftFR[]; ///<相对于底图左上角的X，坐标[0,1]
    public float fYTopFR[]; ///<相对于底图左上角的Y，坐标[0,1]
    public float fWidthFR[];
    public float fHeightFR[];
    public float fBoxConfidene[];
    public int[] nOrientation;
    public float[] fLeftEyeX,fLeftEyeY;
    public float[] fRightEyeX,fRightEyeY;
    public float[] fNoseTipX,fNoseTipY;
    public float[] fLeftMouseX,fLeftMouseY;
    public float[] fRightMouseX,fRightMouseY;


    /**
     * Builds one RectData per face from index i of each array, so every array must hold at least
     * nFaceTargetNum entries. The list is kept in the field and refilled on later calls.
     */
    public List<RectData> getRectDataList() {
        // The same list object is returned each time, so a result a caller kept is cleared and
        // refilled by the next call. For nFaceTargetNum 2 it ends up with two RectData built from
        // index 0 and index 1.
        if(list==null){
            list=new ArrayList<>();
        }
        list.clear();
        for (int i = 0; i < nFaceTargetNum; i++) {
            RectData rectData=new RectData();
            rectData.fXLeftFR=fXLeftFR[i];
            rectData.fYTopFR=fYTopFR[i];
            rectData.fWidthFR=fWidthFR[i];
            rectData.fHeightFR=fHeightFR[i];
            rectData.fBoxConfidene=fBoxConfidene[i];
            rectData.nOrientation=nOrientation[i];
            rectData.fLeftEyeX=fLeftEyeX[i];
            rectData.fLeftEyeY=fLeftEyeY[i];
            rectData.fRightEyeX=fRightEyeX[i];
            rectData.fRightEyeY=fRightEyeY[i];
            rectData.fNoseTipX=fNoseTipX[i];
            rectData.fNoseTipY=fNoseTipY[i];
            rectData.fLeftMouseX=fLeftMouseX[i];
            rectData.fLeftMouseY=fLeftMouseY[i];
            rectData.fRightMouseX=fRightMouseX[i];
            rectData.fRightMouseY=fRightMouseY[i];
            list.add(rectData);
        }
        return list;
    }
    /**
     * Writes list entry i into slot i of every array and sets nFaceTargetNum to the list size.
     * Arrays are filled in place, so the list may not be longer than them (30 after the default
     * constructor) or an ArrayIndexOutOfBoundsException is thrown. For example, a list of 3 after
     * a previous 5 faces sets the count to 3 and leaves slots 3 and 4 untouched but ignored.
     */
    public  void  setRectDataList(List<RectData> list){
        // A null list changes nothing, not even the count.
        if(list!=null ){
            nFaceTargetNum=list.size();
            for (int i = 0; i < list.size(); i++) {
                RectData data = list.get(i);
                fXLeftFR[i]=data.fXLeftFR;
                fYTopFR[i]=data.fYTopFR;
                fWidthFR[i]=data.fWidthFR;
                fHeightFR[i]=data.fHeightFR;
                fBoxConfidene[i]=data.fBoxConfidene;
                nOrientation[i]=data.nOrientation;
                fLeftEyeX[i]=data.fLeftEyeX;
                fLeftEyeY[i]=data.fLeftEyeY;
                fRightEyeX[i]=data.fRightEyeX;
                fRightEyeY[i]=data.fRightEyeY;
                fNoseTipX[i]=data.fNoseTipX;
                fNoseTipY[i]=data.fNoseTipY;
                fLeftMouseX[i]=data.fLeftMouseX;
                fLeftMouseY[i]=data.fLeftMouseY;
                fRightMouseX[i]=data.fRightMouseX;
                fRightMouseY[i]=data.fRightMouseY;
            }
        }

    }
    /**
     * Starts with no faces and 30 slots per array, which is the most setRectDataList can fill.
     */
    public FACE_RECT_KEYLANDMARK_DATA() {
        this.nFaceTargetNum = 0;
        this.fXLeftFR = new float[30];
        this.fYTopFR = new float[30];
        this.fWidthFR = new float[30];
        this.fHeightFR = new float[30];
        this.fBoxConfidene = new float[30];
        this.nOrientation = new int[30];
        this.fLeftEyeX = new float[30];
        this.fLeftEyeY = new float[30];
        this.fRightEyeX= new float[30];
        this.fRightEyeY= new float[30];
        this.fNoseTipX= new float[30];
        this.fNoseTipY= new float[30];
        this.fLeftMouseX= new float[30];
        this.fLeftMouseY= new float[30];
        this.fRightMouseX= new float[30];
        this.fRightMouseY= new float[30];
    }
    /**
     * Reads values in exactly the order writeToParcel writes them; reordering either side shifts
     * every later array onto the wrong field. Array lengths come from the parcel, not from the 30
     * of the default constructor.
     */
    protected FACE_RECT_KEYLANDMARK_DATA(Parcel in) {
        nFaceTargetNum = in.readInt();
        fXLeftFR = in.createFloatArray();
        fYTopFR = in.createFloatArray();
        fWidthFR = in.createFloatArray();
        fHeightFR =in.createFloatArray();
        fBoxConfidene = in.createFloatArray();
        nOrientation = in.createIntArray();
        fLeftEyeX= in.createFloatArray();
        fLeftEyeY= in.createFloatArray();
        fRightEyeX= in.createFloatArray();
        fRightEyeY= in.createFloatArray();
        fNoseTipX= in.createFloatArray();
        fNoseTipY= in.createFloatArray();
        fLeftMouseX= in.createFloatArray();
        fLeftMouseY= in.createFloatArray();
        fRightMouseX= in.createFloatArray();
        fRightMouseY= in.createFloatArray();
    }
    /**
     * Logs one info line per valid face under tag, and nothing when nFaceTargetNum is 0. The local
     * strings reuse the field names, so fields are reached through this.
     */
    public void print(String tag){
        for (int i = 0; i < nFaceTargetNum; i++) {
            // The face count is repeated at the start of every line.
            String nFaceTargetNum="[nFaceTargetNum = " + this.nFaceTargetNum + ",";
            String fXLeftFR="fXLeftFR = " + this.fXLeftFR[i] + ",";
            String fYTopFR="fYTopFR = " + this.fYTopFR[i] + ",";
            String fWidthFR="fWidthFR = " + this.fWidthFR[i] + ",";
            String fHeightFR="fHeightFR = " + this.fHeightFR[i] + ",";
            String fBoxConfidene="fBoxConfidene = " + this.fBoxConfidene[i]+ ",";
            String nOrientation="nOrientation = " + this.nOrientation[i]+ ",";
            String fLeftEyeX="fLeftEyeX = " + this.fLeftEyeX[i]+ ",";
            String fLeftEyeY="fLeftEyeY = " + this.fLeftEyeY[i]+ ",";
            String fRightEyeX="fRightEyeX = " + this.fRightEyeX[i]+ ",";
            String fRightEyeY="fRightEyeY = " + this.fRightEyeY[i]+ ",";
            String fNoseTipX="fNoseTipX = " + this.fNoseTipX[i]+ ",";
            String fNoseTipY="fNoseTipY = " + this.fNoseTipY[i]+ ",";
            String fLeftMouseX="fLeftMouseX = " + this.fLeftMouseX[i]+ ",";
            String fLeftMouseY="fLeftMouseY = " + this.fLeftMouseY[i]+ ",";
            String fRightMouseX="fRightMouseX = " + this.fRightMouseX[i]+ ",";
            String fRightMouseY="fRightMouseY = " + this.fRightMouseY[i]+ ",";
            Log.i(tag,"FACE_RECT_KEYLANDMARK_DATA "+ i +" = "+
                    nFaceTargetNum+
                    fXLeftFR+
                    fYTopFR+
                    fWidthFR+
                    fHeightFR+
                    fBoxConfidene+
                    nOrientation+
                    fLeftEyeX+
                    fLeftEyeY+
                    fRightEyeX+
                    fRightEyeY+
                    fNoseTipX+
                    fNoseTipY+
                    fLeftMouseX+
                    fLeftMouseY+
                    fRightMouseX+
                    fRightMouseY);
        }
    }
    /**
     * Parcelable requires this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<FACE_RECT_KEYLANDMARK_DATA> CREATOR = new Creator<FACE_RECT_KEYLANDMARK_DATA>() {
        @Override
        public FACE_RECT_KEYLANDMARK_DATA createFromParcel(Parcel in) {
            return new FACE_RECT_KEYLANDMARK_DATA(in);
        }

        @Override
        public FACE_RECT_KEYLANDMARK_DATA[] newArray(int size) {
            return new FACE_RECT_KEYLANDMARK_DATA[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Whole arrays are written, including slots past nFaceTargetNum, each with its length ahead of
     * its elements.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first because the Parcel constructor reads it first.
        dest.writeInt(nFaceTargetNum);
        dest.writeFloatArray(fXLeftFR);
        dest.writeFloatArray(fYTopFR);
        dest.writeFloatArray(fWidthFR);
        dest.writeFloatArray(fHeightFR);
        dest.writeFloatArray(fBoxConfidene);
        dest.writeIntArray(nOrientation);
        dest.writeFloatArray(fLeftEyeX);
        dest.writeFloatArray(fLeftEyeY);
        dest.writeFloatArray(fRightEyeX);
        dest.writeFloatArray(fRightEyeY);
        dest.writeFloatArray(fNoseTipX);
        dest.writeFloatArray(fNoseTipY);
        dest.writeFloatArray(fLeftMouseX);
        dest.writeFloatArray(fLeftMouseY);
        dest.writeFloatArray(fRightMouseX);
        dest.writeFloatArray(fRightMouseY);
    }

    /**
     * Prints every slot of every array, not only the first nFaceTargetNum.
     */
    @Override
    public String toString() {
        return "FACE_RECT_KEYLANDMARK_DATA{" +
                "nFaceTargetNum=" + nFaceTargetNum +
                ", fXLeftFR=" + Arrays.toString(fXLeftFR) +
                ", fYTopFR=" + Arrays.toString(fYTopFR) +
                ", fWidthFR=" + Arrays.toString(fWidthFR) +
                ", fHeightFR=" + Arrays.toString(fHeightFR) +
                ", fBoxConfidene=" + Arrays.toString(fBoxConfidene) +
                ", nOrientation=" + Arrays.toString(nOrientation) +
                ", fLeftEyeX=" + Arrays.toString(fLeftEyeX) +
                ", fLeftEyeY=" + Arrays.toString(fLeftEyeY) +
                ", fRightEyeX=" + Arrays.toString(fRightEyeX) +
                ", fRightEyeY=" + Arrays.toString(fRightEyeY) +
                ", fNoseTipX=" + Arrays.toString(fNoseTipX) +
                ", fNoseTipY=" + Arrays.toString(fNoseTipY) +
                ", fLeftMouseX=" + Arrays.toString(fLeftMouseX) +
                ", fLeftMouseY=" + Arrays.toString(fLeftMouseY) +
                ", fRightMouseX=" + Arrays.toString(fRightMouseX) +
                ", fRightMouseY=" + Arrays.toString(fRightMouseY) +
                '}';
    }
    /**
     * One face's values taken from a single index of the parallel arrays. As a non-static inner
     * class, each instance is tied to an enclosing FACE_RECT_KEYLANDMARK_DATA, so it is created
     * from an instance, as getRectDataList does.
     */
    class RectData {
        public float fXLeftFR; ///<相对于底图左上角的X，坐标[0,1]
        public float fYTopFR; ///<相对于底图左上角的Y，坐标[0,1]
        public float fWidthFR;
        public float fHeightFR;
        public float fBoxConfidene;
        public int nOrientation;
        public float fLeftEyeX,fLeftEyeY;
        public float fRightEyeX,fRightEyeY;
        public float fNoseTipX,fNoseTipY;
        public float fLeftMouseX,fLeftMouseY;
        public float fRightMouseX,fRightMouseY;

    }
}
