package com.melrovo.storage

/**
 * Display data observer. for get changed data in time
 */
interface DataObserver {
    /**
     * The uri changed, whose uri part stands for the key.
     * If input uri is `content://com.melrovo.storage/xxxx`, [uri] will be xxxx only.
     */
    fun dataChanged(selfChange: Boolean, uri: String)
    /**
     * Separate from dataChanged, which carries the changed key.
     */
    fun dataRestore()
}
