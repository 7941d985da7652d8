/*
 * Forwards each ILog call, with its tag and message unchanged, to the android.util.Log method of
 * the same level.
 */
package com.melrovo.storage.log

import android.util.Log

class DefaultLog : ILog {

    override fun v(tag: String?, message: String?) {
        Log.v(tag, message)
    }

    override fun d(tag: String?, message: String?) {
        Log.d(tag, message)
    }

    override fun i(tag: String?, message: String?) {
        Log.i(tag, message)
    }

    override fun w(tag: String?, message: String?) {
        Log.w(tag, message)
    }

    /**
     * The error level passes no throwable, only the tag and message.
     */
    override fun e(tag: String?, message: String?) {
        Log.e(tag, message)
    }
}
