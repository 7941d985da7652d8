/*
 * Wraps a content provider under one authority as a typed key-value store, with one shared
 * instance that callers reach through the companion. Each put method checks its arguments, then
 * calls insert, which writes one row per key with the value in a column named after its type. Each
 * get method calls query, which reads that column back; a missing row or the wrong type yields the
 * caller's default. The instance also acts as a ContentObserver, turning provider change
 * notifications into key strings for a single registered DataObserver. init must run first; until
 * then writes return -4207 and reads return defaults.
 */
package com.melrovo.storage

import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.util.Log
import com.melrovo.magic.MagicSecret
import com.melrovo.storage.log.DefaultLog
import com.melrovo.storage.log.ILog
import com.melrovo.util.EncryptionUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

/**
 * These constants name the provider's columns: one column per value type, a restore flag and the
 * key column.
 */
const val BOOLEAN_KEY = "Boolean"
const val FLOAT_KEY = "Float"
const val INT_KEY = "Integer"
const val IS_STORAGE_KEY = "IsRestore"
const val OBJECT_KEY = "Object"
const val STRING_KEY = "String"
const val URI_STRING = "com.melrovo.storage"
const val URL_PRIMARY_KEY = "PRIMARY_KEY"

/**
 * Passing a null Handler to ContentObserver means change callbacks are delivered directly rather
 * than posted to a looper.
 */
internal class DataAccess private constructor() : ContentObserver(null) {
    private var mContext: Context? = null
    private var mDataObserver: DataObserver? = null

    // for data serialization
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    // logger implement, default use DefaultLog
    private var logger: ILog = DefaultLog()

    /**
     * Only the application context is kept, so the long-lived singleton does not hold on to an
     * Activity.
     */
    fun init(ctx: Context) {
        // don`t use Context directly
        mContext = ctx.applicationContext
    }

    /**
     * A null logger is reported through the current logger, and the previous logger stays in
     * place.
     */
    fun initLogger(iLog: ILog?) {
        if (iLog == null) {
            logger.e(TAG, "the input logger is null")
        } else {
            logger = iLog
        }
    }

    /**
     * The value is AES-encrypted before insert, so it lands in the plain String column; only
     * getEncryptString can read it back as plain text.
     */
    fun putEncryptString(key: String?, value: String?, isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        if (value == null) {
            return -4201
        }
        return insert(key, EncryptionUtils.aesEncrypt(value, MagicSecret.getSecretKey(1)), isRestore = isRestore)
    }

    /**
     * With isEncrypt set, the call goes to putEncryptString, which repeats the null checks before
     * encrypting.
     */
    @JvmOverloads
    fun putString(key: String?, value: String?, isEncrypt: Boolean = false,  isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        if (value == null) {
            return -4201
        }
        return if (isEncrypt) {
            putEncryptString(key, value, isRestore)
        } else {
            insert(key, value, isRestore = isRestore)
        }
    }

    @JvmOverloads
    fun putBoolean(key: String?, value: Boolean,  isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        return insert(key, value, isRestore = isRestore)
    }


    @JvmOverloads
    fun putInt(key: String?, value: Int, isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        return insert(key, value, isRestore = isRestore)
    }

    @JvmOverloads
    fun putFloat(key: String?, value: Float, isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        return insert(key, value, isRestore = isRestore)
    }

    /**
     * recommend to use this method for to object serialization
     */
    @JvmOverloads
    fun putObject(key: String?, src: Any?, isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        if (src == null) {
            return -4201
        }
        var json = ""
        // Gson recurses through the object graph, so a deeply nested or self-referencing object
        // can overflow the stack; that case becomes an error code instead of a crash.
        try {
            json = gson.toJson(src)
        } catch (e: StackOverflowError) {
            return -4203
        }
        // isObject = true stores the JSON in the Object column rather than the String column, so
        // getString cannot see it and getData can.
        return insert(key, json, true, isRestore = isRestore)
    }

    /**
     * Stores an already serialized JSON string in the Object column without running Gson.
     */
    @JvmOverloads
    fun putObjectInString(key: String?, src: String?, isRestore: Boolean = false): Int {
        if (key == null) {
            return -4202
        }
        if (src == null) {
            return -4201
        }
        return insert(key, src, true, isRestore = isRestore)
    }

    fun getString(key: String?, defaultString: String?): String? {
        if (key == null) {
            return defaultString
        }
        // Only the String column is read; a key saved with putObject or putInt returns the default
        // here.
        val value = query(key, STRING_KEY)
        return if (value is String) {
            value
        } else {
            defaultString
        }
    }

    fun getEncryptString(key: String?, defaultString: String?): String? {
        if (key == null) {
            return defaultString
        }
        // No check is made that the stored text was encrypted; a value saved with plain putString
        // is still passed to aesDecrypt.
        val value = query(key, STRING_KEY)
        return if (value is String) {
            EncryptionUtils.aesDecrypt(value, MagicSecret.getSecretKey(1))
        } else {
            defaultString
        }
    }

    fun getInt(key: String?, defaultInt: Int): Int {
        if (key == null) {
            return defaultInt
        }
        val value = query(key, INT_KEY)
        return if (value is Int) {
            value
        } else {
            defaultInt
        }
    }

    fun getBool(key: String?, defaultBool: Boolean): Boolean {
        if (key == null) {
            return defaultBool
        }
        val value = query(key, BOOLEAN_KEY)
        // A stored Boolean comes back from the cursor as an Int, so only 1 maps to true and any
        // other number maps to false.
        return if (value is Int) {
            value == 1
        } else {
            defaultBool
        }
    }

    fun getFloat(key: String?, defaultFloat: Float): Float {
        if (key == null) {
            return defaultFloat
        }
        var value = query(key, FLOAT_KEY)
        return if (value is Float) {
            value
        } else {
            defaultFloat
        }
    }

    /**
     * recommend to use this method for to deserialize the saved object string
     */
    fun <T> getData(key: String?, classOfT: Class<T>): T? {
        if (key == null) {
            return null
        }
        // A missing key gives an empty string, which Gson reads as null; malformed JSON is not
        // caught in this overload.
        return gson.fromJson(getDataString(key),
                classOfT)
    }

    /**
     * recommend to use this method for to deserialize the saved object string,
     * and more support type deserialize
     */
    fun <T> getData(key: String?, typeOfT: Type?): T? {
        if (key == null) {
            return null
        }
        if (typeOfT == null) {
            return null
        }
        var ret: T? = null
        val json = getDataString(key)
        // Any parse failure is swallowed, so the caller gets null both for a missing key and for
        // bad JSON.
        try {
            ret = gson.fromJson(json, typeOfT)
        } catch (e: Exception) {
        }
        return ret
    }

    fun deleteValue(key: String?): Int {
        if (key == null) {
            return -4202
        }

        val uri = Uri.parse("content://$URI_STRING/$key")
        val deleteRet = mContext?.contentResolver?.delete(uri,
                "$URL_PRIMARY_KEY = ?",
                arrayOf(key))
        // Only a result of -1 counts as failure; a null result, such as when the context is
        // missing, still reports 4200.
        return if (deleteRet == null || deleteRet != -1) {
            4200
        } else {
            -4208
        }
    }

    fun deleteValue(keys: Array<String>?): Int {
        var deleteRet: Int?
        var deleteCount = 0

        // The context is checked before the keys, so a call with no init and null keys returns
        // -4207.
        val context = mContext ?: return -4207
        val keyArray = keys ?: return -4202

        for (key in keyArray) {
            val uri = Uri.parse("content://$URI_STRING/$key")
            deleteRet = context.contentResolver?.delete(uri,
                    "$URL_PRIMARY_KEY = ?",
                    arrayOf(key))
            // The return value is the total number of rows deleted, not a status code; keys that
            // fail add nothing.
            if (deleteRet != null && deleteRet != -1) {
                deleteCount += deleteRet
            }
        }
        return deleteCount
    }

    /**
     * Deletes every row saved with isRestore = true, found by matching the flag column against
     * "1".
     */
    fun restoreData(): Int {
        if (mContext == null) return -4207
        val uri = Uri.parse("content://$URI_STRING")
        val queryCursor = try {
            mContext?.contentResolver?.query(uri,
                    arrayOf(URL_PRIMARY_KEY),
                    "$IS_STORAGE_KEY = ?", arrayOf("1"),
                    null)
        } catch (e: Exception) {
            e.printStackTrace()
            return -4206
        }
        return queryCursor.use {
            if (it == null) return -4208
            if (it.count <= 0) return -4208
            // The array is sized from the row count and filled by cursor position; for three rows,
            // positions 0 to 2 fill the array in order.
            val resultArray = Array(it.count) { "" }
            while (it.moveToNext()) {
                val key = it.getString(it.getColumnIndex(URL_PRIMARY_KEY))
                resultArray[it.position] = key
                Log.d(TAG, "cursor key:$key")
            }
            // The row count from the batch delete becomes restoreData's return value.
            deleteValue(resultArray)
        }
    }

    /**
     * Reads the Object column; anything else, including a missing row, gives an empty string.
     */
    fun getDataString(key: String): String {
        val value = query(key, OBJECT_KEY)
        return if (value is String) {
            value
        } else {
            ""
        }
    }

    @JvmOverloads
    private fun insert(key: String, any: Any?, isObject: Boolean = false, isRestore: Boolean = false): Int {
        // All writes go through here; without a context nothing is sent to the provider.
        if (mContext == null) return -4207
        val uri = Uri.parse("content://$URI_STRING/$key")
        val cv = ContentValues()

        cv.put(URL_PRIMARY_KEY, key)

        // Exactly one type column is set; a value of any other type stores only the key and the
        // restore flag.
        if (any is Int) {
            cv.put(INT_KEY, any)
        } else if (any is Float) {
            cv.put(FLOAT_KEY, any)
        } else if (any is String) {
            if (isObject) {
                cv.put(OBJECT_KEY, any)
            } else {
                cv.put(STRING_KEY, any)
            }
        } else if (any is Boolean) {
            cv.put(BOOLEAN_KEY, any)
        }

        // The restore flag is saved with every row so that restoreData can later find and delete
        // these rows.
        cv.put(IS_STORAGE_KEY, isRestore)

        val insertUri = try {
            mContext?.contentResolver?.insert(uri, cv)
        } catch (e: RemoteException) {
            return -4205
        }
        // The provider must return the same URI that was passed in; any other URI is reported as
        // -4206.
        return if (insertUri == null) {
            -4204
        } else if (uri != insertUri) {
            -4206
        } else {
            Log.d(TAG, "insert:$insertUri")
            4200
        }
    }

    /**
     * The key is used both as the URI path and as the selection argument, and only the key column
     * and the requested type column are projected.
     */
    private fun query(uriString: String, keyString: String): Any? {
        // instanceUri looks like content://com.melrovo.storage/123
        val instanceUri = Uri.parse("content://$URI_STRING/$uriString")
        val projection = arrayOf(URL_PRIMARY_KEY, keyString)
        val queryCursor = mContext?.contentResolver?.query(instanceUri,
                projection,
                "$URL_PRIMARY_KEY = ?",
                arrayOf(uriString),
                null)

        var ret: Any? = null

        // use closes the cursor even when it is null; if several rows match, the last one wins.
        queryCursor.use {
            while (it?.moveToNext() == true) {
                when (keyString) {
                    OBJECT_KEY, STRING_KEY -> {
                        ret = it.getString(it.getColumnIndex(keyString))
                    }
                    INT_KEY -> {
                        ret = it.getInt(it.getColumnIndex(keyString))
                    }
                    FLOAT_KEY -> {
                        ret = it.getFloat(it.getColumnIndex(keyString))
                    }
                    BOOLEAN_KEY -> {
                        ret = it.getInt(it.getColumnIndex(keyString))
                    }
                    else -> {
                    }
                }
            }
        }
        return ret
    }

    /**
     * Only one DataObserver is active at a time; registering a different one drops every URI
     * watched for the previous one.
     */
    fun registerDataObserver(urls: Array<String>, dataObserver: DataObserver?) {
        logger.i(TAG, "registerDataObserver$urls")
        val observer = dataObserver ?: return

        // make sure we don't register this DataObserver for many time on the same `urls`
        if (mDataObserver == observer) return

        // unregister the past dataObserver
        mContext?.contentResolver?.unregisterContentObserver(this)

        // update mDataObserver
        mDataObserver = observer

        for (url in urls) {
            val registerUri = "content://$URI_STRING/$url"
            mContext?.contentResolver?.registerContentObserver(
                    Uri.parse(registerUri),
                    true,
                    this)
        }
    }

    /**
     * Clears the observer before unregistering, so a late callback finds no observer and does
     * nothing.
     */
    fun unregisterDataObserver() {
        mDataObserver = null
        mContext?.contentResolver?.unregisterContentObserver(this)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        var result = uri?.encodedPath ?: ""
        if (result.isEmpty()) {
            return
        }
        if (result.startsWith("/")) {
            result = result.substring(1)
        }
        mDataObserver?.dataChanged(selfChange, result)
    }

    /**
     * The nested holder object creates the single instance that the companion's instance property
     * exposes.
     */
    private object Holder {
        val INSTANCE = DataAccess()
    }

    companion object {
        val instance: DataAccess = Holder.INSTANCE

        private const val TAG = "DataAccess"
    }
}
