/*
 * Holds one face library entry for HiBoard; all fields are set once in the constructor and only
 * read after that.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

/**
 * 下发到HiBoard的一条底库数据：数据库id、名称和272字节的模型。
 */
public class FaceLibData {
    public static final int MODEL_LEN = 272;

    private int id;
    private String name;
    private byte[] model;

    public FaceLibData(int id, String name, byte[] model) {
        this.id = id;
        this.name = name;
        this.model = model;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public byte[] getModel() {
        return model;
    }

    /**
     * The board takes MODEL_LEN bytes of model for each face.
     */
    public boolean checkData() {
        // A null model or one under 272 bytes fails; a longer one, such as 300 bytes, passes.
        return model != null && model.length >= MODEL_LEN;
    }
}
