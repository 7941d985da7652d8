/*
 * Keeps a SQLite table of face records, the picture and model files those records point to, and an
 * in-memory map from row id to model bytes that recognition code reads. One instance is built
 * through getInstance. Its constructor opens the database and starts a background load of each
 * row's model file into the map, and the three map getters spin until that load has finished.
 * Writes go through updateOrInsertData, addCloudFaceList, deleteData and deleteAll, which change
 * the table, the files and the map together. They also set the change flag that readers poll and
 * clear with setFaceLibChange.
 */
package com.hikvision.smarteyes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.hikvision.smarteyes.smartdev.android.Recognition;
import com.hikvision.smarteyes.smartdev.data.SmartConsts;
import com.hikvision.smarteyes.smartdev.hiboard.FaceLibData;
import com.hikvision.smarteyes.util.FileUtils;
import com.hikvision.smarteyes.util.ThreadPoolUtil;
import com.hikvision.smarteyes.util.log.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FaceDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "FaceDBHelper";
    //数据库版本号
    private static final int DATABASE_VERSION = 2;
    //保存所有数据的表
    protected static final String FACE_TABLE = "facelibtable";
    //保存建模数据的文件夹
    public final static String DATABASE_MODEL_FOLDER = "/data/FaceSdkDb/faceModel/";
    public final static String DATABASE_MODEL_FOLDER_DEL = "/data/FaceSdkDb/faceModelDel/";
    //保存图片数据的文件夹
    public final static  String DATABASE_PIC_FOLDER =  "/data/FaceSdkDb/facePic/";
    public final static  String DATABASE_PIC_FOLDER_DEL =  "/data/FaceSdkDb/facePicDel/";
    //数据库名称
    protected static final String DATABASE_NAME =  "/data/FaceSdkDb/facelib.db";

    //人脸库是否发生变化的标记
    private boolean isFaceLibChange = true;
    //保存建模数据
    private ConcurrentHashMap<String, byte[]> modelDataMap = new ConcurrentHashMap<>();

    private SQLiteDatabase database;

    private static FaceDBHelper instance;
    /**
     * Set by the background load started in the constructor; volatile so the getters spinning on
     * other threads see the write.
     */
    private volatile boolean isReadDone = false;

    /**
     * Synchronized on the class, so two first calls at once still build a single helper; after
     * that the context argument is ignored.
     */
    public synchronized static FaceDBHelper getInstance(Context context) {
        if(instance == null) {
            instance = new FaceDBHelper(context);
        }
        return instance;
    }

    /**
     * Returns null before the first getInstance or after destroy. It shares the class lock with
     * getInstance, so the constructor's background task calling it waits until getInstance has
     * returned and assigned instance.
     */
    public synchronized static FaceDBHelper get() {
        return instance;
    }
    /**
     * After this the database field is null, so methods that check it return 1106. The next
     * getInstance builds a new helper, reopening the database and reloading every model file.
     */
    public void destroy(){
        DLog.i(TAG, "destroy: enter");
        closeDataBase();
        modelDataMap.clear();
        instance = null;
        DLog.i(TAG, "destroy: end");
    };

    private FaceDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        FileUtils.createFolder(DATABASE_PIC_FOLDER);
        FileUtils.createFolder(DATABASE_MODEL_FOLDER);
        // Opening for writing runs onCreate for a new file, or onUpgrade when the stored version
        // is below 2, before any query here.
        database = getWritableDatabase();
        ThreadPoolUtil.getInstance().exe(new Runnable() {
            @Override
            public void run() {
                //异步读取模型文件
                try {
                    // Runs off the calling thread so construction does not wait for every model
                    // file to be read.
                    readModelData();
                } finally {
                    // the getters wait for this even when the load fails
                    isReadDone = true;
                }
            }
        });
    }

    /**
     * 读取模型文件数据，并存储到modelDataMap
     */
    private void readModelData() {
        DLog.i(TAG, "readModelData: start.");
        // A null result (query failure) or an empty list loads nothing and leaves the change flag
        // as it was.
        List<FaceInfo> allData = get().queryAllData(null);
        if(allData != null && !allData.isEmpty()) {
            for(int i=0; i<allData.size(); i++) {
                //加载此人脸的模型文件
                FaceInfo info = allData.get(i);
                byte[] modelData = FileUtils.readModelFile(info.getModelPath());
                if(modelData == null) {//读取文件失败的不加入到modelDataMap中
                    DLog.i(TAG, "read model data is null,faceinfo = " + info);
                } else {
                    // Rows whose file is missing or shorter than FACE_MODEL_LENGTH are left out.
                    // For example, rows 1, 2 and 3 where file 2 cannot be read give map keys "1"
                    // and "3".
                    if(modelData.length < SmartConsts.FACE_MODEL_LENGTH) {
                        DLog.i(TAG, "read model len is error,modelData.length = " +
                                modelData.length);
                        continue;
                    }
                    // The key is the row id as a decimal string; the getters turn it back with
                    // Integer.parseInt.
                    modelDataMap.put(String.valueOf(info.getId()), modelData);
                }
            }
            isFaceLibChange = true;
        }
        isReadDone = true;
        DLog.i(TAG, "readModelData: done.");
    }

    /**
     * Starts true and is set true on every change to the map; only setFaceLibChange clears it.
     */
    public boolean isFaceLibChange() {
        return isFaceLibChange;
    }

    public void setFaceLibChange(boolean faceLibChange) {
        isFaceLibChange = faceLibChange;
    }

    /**
     * 获取HiBoard人脸库数据
     */
    public List<FaceLibData> getHiboardFaceLibData() {
        Log.i(TAG, "getHiboardFaceLibData: isReadDone = " + isReadDone);
        //一直等到读取模型数据完成
        while (!isReadDone);

        // Each model becomes an entry with its row id and an empty name, in map iteration order
        // rather than id order.
        List<FaceLibData> allData = new ArrayList<>();
        for (String key : modelDataMap.keySet()) {
            int id = Integer.parseInt(key);
            byte[] modelData = modelDataMap.get(key);
            FaceLibData androidData = new FaceLibData(id, "", modelData);
            allData.add(androidData);
        }
        return allData;
    }

    /**
     * 获取Android人脸库数据
     */
    public Recognition.FACE_MODEL_LIB_DATA getAndroidFaceLibData() {
        Log.i(TAG, "getAndroidFaceLibData: isReadDone = " + isReadDone);
        //一直等到读取模型数据完成
        while (!isReadDone);

        // Sized from the map's current size. Each entry goes to the next index with its length
        // given as FACE_MODEL_LENGTH, even when the stored array is longer.
        Recognition.FACE_MODEL_LIB_DATA allData = new Recognition.FACE_MODEL_LIB_DATA(modelDataMap.size());
        int index = 0;
        for (String key : modelDataMap.keySet()) {
            int id = Integer.parseInt(key);
            byte[] modelData = modelDataMap.get(key);
            allData.setItemData(index, id, SmartConsts.FACE_MODEL_LENGTH, modelData);
            index++;
        }
        return allData;
    }

    /**
     * Waits like the other getters, so the count includes the initial load.
     */
    public int getModelMapSize(){
        Log.i(TAG, "getModelMapSize: isReadDone = " + isReadDone);
        //一直等到读取模型数据完成
        while (!isReadDone);
        return modelDataMap.size();
    }

    /**
     * 插入单条数据
     */
    private int insertData(FaceInfo info) {
        // readValue2Cv carries no id, so SQLite's autoincrement assigns one. Returns 0 on success,
        // 1106 with no open database, and 1107 when insert reports a negative row id.
        ContentValues cv = info.readValue2Cv();
        if(database == null) {
            return 1106;
        }

        long id = database.insert(FACE_TABLE, null, cv);
        DLog.i(TAG, "insertSmartData id = " + id);
        if(id < 0) {
            return 1107;
        }
        return 0;
    }

    /**
     * 删除单条数据
     */
    public int deleteData(String faceUuid) {
        // Returns 0 whether or not a row matched; 1116 comes only from a thrown SQLiteException.
        try {
            //每次删除前先查询，再删除文件
            FaceInfo faceData = queryData(faceUuid);
            // Looked up before the delete because the file paths and the id exist only in the row.
            // With no matching row the file and map steps are skipped, but the delete still runs.
            if(faceData != null) {
                //删除文件
                FileUtils.deleteFile(faceData.getPicPath());
                FileUtils.deleteFile(faceData.getModelPath());
                //删除map数据
                modelDataMap.remove(String.valueOf(faceData.getId()));
                //人脸库有变化，需要更新
                isFaceLibChange = true;
            }
            int delNum = database.delete(FACE_TABLE, "faceUuid=?", new String[]{faceUuid});
            DLog.i(TAG, "deleteData: succ,num = " + delNum);
            return 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
            DLog.e(TAG, "deleteSmartData: SQLiteException e = " + e.getMessage());
        }
        return 1116;
    }

    /**
     * 删除所有数据
     */
    public int deleteAll() {
        // Rows go first. The folders are then renamed aside and recreated empty, so new files can
        // be written at once while the old ones are removed on a background thread.
        String sql = "delete from " + FACE_TABLE;
        database.execSQL(sql);
        //删除所有文件,先重命名，再异步删除文件
        boolean ret1 = FileUtils.renameFile(DATABASE_PIC_FOLDER,DATABASE_PIC_FOLDER_DEL);
        boolean ret2 = FileUtils.renameFile(DATABASE_MODEL_FOLDER,DATABASE_MODEL_FOLDER_DEL);
        DLog.i(TAG, "deleteAll: renameFile b1 = " + ret1 + ",b2 = " + ret2);
        FileUtils.createFolder(DATABASE_PIC_FOLDER);
        FileUtils.createFolder(DATABASE_MODEL_FOLDER);

        ThreadPoolUtil.getInstance().exe(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteAllFile(DATABASE_PIC_FOLDER_DEL,true);
                FileUtils.deleteAllFile(DATABASE_MODEL_FOLDER_DEL,true);
                DLog.i(TAG, "deleteAll: file delete done.");
            }
        });

        //删除map数据
        modelDataMap.clear();
        //人脸库有变化，需要更新
        isFaceLibChange = true;
        return 0;
    }

    /**
     * 查询单条数据
     */
    public FaceInfo queryData(String faceUuid) {
        // Only the first matching row is read. The result is null when nothing matches, the cursor
        // is null or SQLite throws.
        FaceInfo faceData = null;
        try {
            Cursor cursor = database.query(FACE_TABLE, null, "faceUuid=?",
                    new String[]{faceUuid}, null, null, null);
            if (cursor == null){
                DLog.i(TAG, "querySmartData: failed.");
                return null;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues values = addResultData(cursor);
                faceData = new FaceInfo();
                faceData.readCv2Value(values);
            }
            cursor.close();

        } catch (SQLException e) {
            e.printStackTrace();
            DLog.e(TAG, "querySmartData: SQLException e = " + e.getMessage());
        }
        return faceData;
    }

    /**
     * 查询单条数据
     */
    public FaceInfo queryData(int id) {
        // Same lookup as the faceUuid version, but keyed on the autoincrement id column.
        FaceInfo faceData = null;
        try {
            Cursor cursor = database.query(FACE_TABLE, null, "id=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            if (cursor == null){
                DLog.i(TAG, "querySmartData: failed.");
                return null;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues values = addResultData(cursor);
                faceData = new FaceInfo();
                faceData.readCv2Value(values);
            }
            cursor.close();

        } catch (SQLException e) {
            e.printStackTrace();
            DLog.e(TAG, "querySmartData: SQLException e = " + e.getMessage());
        }
        return faceData;
    }

    /**
     * 查询多条数据
     */
    public List<FaceInfo> queryAllData(String modelType) {
        // Returns an empty list for an empty table and null when the cursor is null or the query
        // throws, so callers must handle both.
        List<FaceInfo> allData = new ArrayList<>();
        try {
            Cursor cursor = database.query(FACE_TABLE, null, null,
                    null, null, null, null);
            if (cursor == null){
                DLog.i(TAG, "querySmartData: failed.");
                return null;
            }
            if (cursor.getCount() > 0) {
                Log.i(TAG, "queryAllData: getCount = " + cursor.getCount());
                // The cursor starts before the first row, so moveToNext visits each row once.
                while (cursor.moveToNext()) {
                    ContentValues values = addResultData(cursor);
                    FaceInfo faceData = new FaceInfo();
                    faceData.readCv2Value(values);
                    allData.add(faceData);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            DLog.e(TAG, "querySmartData: SQLException e = " + e.getMessage());
            return null;
        }
        return allData;
    }

    /**
     * 通过faceUuid判断数据库中是否有这个人脸，更新数据或插入新数据
     * @param newInfo 新的人脸数据
     */
    public int updateOrInsertData(FaceInfo newInfo) {
        //faceUuid不能为空
        if(newInfo == null || newInfo.getFaceUuid() == null) {
            return 1000;
        }

        if(database == null) {
            return 1106;
        }
        //通过faceUuid判断数据库中是否有这个人脸
        FaceInfo queryData = queryData(newInfo.getFaceUuid());
        // Inserts when no row has this faceUuid; otherwise updates every row carrying it. Neither
        // path writes id, so an update keeps the stored id.
        if(queryData == null) {//不存在，插入新的
            ContentValues cv = newInfo.readValue2Cv();
            long id = database.insert(FACE_TABLE, null, cv);
            DLog.i(TAG, "updateOrInsertData insert id = " + id);
            if(id < 0) {
                return 1107;
            }
        } else {//存在,更新
            ContentValues cv = newInfo.readValue2Cv();
            int num = database.update(FACE_TABLE, cv, "faceUuid=?", new String[]{newInfo.getFaceUuid()});
            DLog.i(TAG, "updateOrInsertData update num = " + num);
            if(num <= 0) {
                return 1107;
            }
        }

        //加载此人脸的模型文件
        FaceInfo info = queryData(newInfo.getFaceUuid());//更新后再查询
        // The row is read back after the write to get the id SQLite assigned, which newInfo does
        // not carry; the model is then loaded from the stored modelPath.
        byte[] modelData = FileUtils.readModelFile(info.getModelPath());
        //成功则加入到modelDataMap
        if(modelData != null && modelData.length >= SmartConsts.FACE_MODEL_LENGTH) {
            // A missing or short model file leaves the map and flag unchanged but still returns 0,
            // so 0 here means only that the row was written.
            DLog.i(TAG, "updateOrInsertData: add map data id = " + info.getId());
            modelDataMap.put(String.valueOf(info.getId()), modelData);
            //人脸库有变化，需要更新
            isFaceLibChange = true;
        }

        return 0;
    }

    /**
     * Inserts rows holding only a faceUuid and the current model type from FaceBuildMgr, with null
     * paths. Each uuid is queried first, so existing ones and repeats later in the list are
     * skipped. Per-item insert results are only logged, so 0 comes back whenever the list is
     * non-empty and the database is open. The map and flag are not touched.
     */
    public int addCloudFaceList(List<String> cloudFaceList) {
        if(cloudFaceList == null || cloudFaceList.isEmpty()) {
            return 1000;
        }
        if(database == null) {
            return 1106;
        }

        //将新的uuid插入数据库
        for(int i=0; i<cloudFaceList.size(); i++) {
            String faceUuid = cloudFaceList.get(i);
            FaceInfo queryData = queryData(faceUuid);
            if(queryData == null) {//不存在，插入新的
                FaceInfo newInfo = new FaceInfo();
                newInfo.setFaceUuid(faceUuid);
                newInfo.setModelType(FaceBuildMgr.getInstance().getModelType());
                int ret = insertData(newInfo);
                Log.i(TAG, "addCloudFaceList: insert " + faceUuid + " ret = " + ret);
            } else {
                Log.i(TAG, "addCloudFaceList: insert " + faceUuid + " exist.");
            }
        }
        return 0;
    }

    /**
     * Nulls the field so later methods that check database return 1106 instead of using a closed
     * handle.
     */
    private void closeDataBase() {
        if(database != null) {
            database.close();
        }
        database = null;
    }

    /**
     * Copies each column of the current row by its stored type; integers are read with getInt.
     * NULL columns match no branch and are left out, so FaceInfo later reads them as null strings.
     */
    private ContentValues addResultData(Cursor cursor) {
        ContentValues values = new ContentValues();
        int column_count = cursor.getColumnCount();
        String column_name;
        for (int i = 0; i < column_count; i++) {
            column_name = cursor.getColumnName(i);
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                values.put(column_name, cursor.getInt(i));
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                values.put(column_name, cursor.getFloat(i));
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                values.put(column_name, cursor.getString(i));
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                values.put(column_name, cursor.getBlob(i));
            }
        }
        return values;
    }

    /**
     * Runs when the database file is first created; the autoincrement id it defines becomes the
     * model map key.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DLog.i(TAG, "onCreate: start.");
        //创建表格的sql语句
        StringBuilder stringBuilder = new StringBuilder(1024);
        String createUserTab = stringBuilder
                .append("create table ")
                .append(FACE_TABLE)
                .append("(id INTEGER primary key autoincrement,")
                .append("picPath TEXT,")
                .append("modelPath TEXT,")
                .append("faceUuid TEXT,")
                .append("thirdUuid TEXT,")
                .append("faceClass TEXT,")
                .append("faceBelong TEXT,")
                .append("modelType INTEGER,")
                .append("modelStatus INTEGER)")
                .toString();

        //执行sql
        db.execSQL(createUserTab);
    }

    /**
     * Called when the stored version is below 2, without using the version numbers. The column is
     * checked first so the ALTER is not run when thirdUuid is already present.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DLog.i(TAG, "onUpgrade: start.");
        //添加了一个thirdUuid的字段，这里需要更新数据库
        if(!checkColumnExist(db,FACE_TABLE,"thirdUuid")) {
            String add = "ALTER TABLE " + FACE_TABLE + " ADD COLUMN thirdUuid TEXT";
            db.execSQL(add);
            DLog.i(TAG, "onUpgrade: add new column thirdUuid.");
        } else {
            DLog.i(TAG, "onUpgrade: column thirdUuid already exist.");
        }
    }

    /**
     * check table column is exists? By select sql statement.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // LIMIT 0 returns the column names with no rows. Any exception counts as the column not
        // existing, and an open cursor is closed either way.
        Cursor cursor = null;
        boolean exist = false;
        try {
            //只查询列信息，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                exist = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exist;
    }
}
