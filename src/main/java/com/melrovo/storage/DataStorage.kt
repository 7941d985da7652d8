package com.melrovo.storage

import java.lang.reflect.Type

interface DataStorage {
    // put interface
    fun putString(key: String, value: String)
    /**
     * A two-argument call resolves to the overload above, because Kotlin prefers a candidate
     * needing no defaults. These defaults only apply to three-argument calls.
     */
    fun putString(key: String, value: String, isEncrypt: Boolean = false, isRestore: Boolean = false)
    fun putBoolean(key: String, value: Boolean)
    /**
     * Same resolution rule: putBoolean(key, value) picks the overload without defaults.
     */
    fun putBoolean(key: String, value: Boolean, isRestore: Boolean = false)
    fun putInt(key: String, value: Int)
    fun putInt(key: String, value: Int, isRestore: Boolean = false)
    fun putFloat(key: String, value: Float)
    fun putFloat(key: String, value: Float, isRestore: Boolean = false)
    /**
     * recommend to use this method for to object serialization
     */
    fun putObject(key: String, src: Any?)
    /**
     * recommend to use this method for to object serialization
     */
    fun putObject(key: String, src: Any, isRestore: Boolean = false)

    // put interface (advanced function)
    fun putEncryptString(key: String, value: String, isRestore: Boolean)

    // get interface
    fun getString(key: String, defaultString: String): String
    fun getEncryptString(key: String, defaultString: String): String
    fun getBool(key: String, defaultBool: Boolean): Boolean
    fun getInt(key: String, defaultInt: Int): Int
    fun getFloat(key: String, defaultFloat: Float): Float
    /**
     * recommend to use this method for to object deserialization
     */
    fun <T> getData(key: String, classOfT: Class<T>): T
    /**
     * recommend to use this method for to object deserialization, support Type deserialize
     */
    fun <T> getData(key: String, typeOfT: Type): T

    // operate interface
    fun deleteValue(key: String)
    /**
     * Each key is deleted separately.
     */
    fun deleteValue(keys: Array<String>)

    // data observer interface
    fun registerObserver(urls: Array<String>, dataObserver: DataObserver)
    /**
     * Takes the observer to remove, while registerObserver binds it to a set of keys.
     */
    fun unregisterObserver(dataObserver: DataObserver)

}
