/*
 * Declares five level-named logging calls, each taking a nullable tag and message.
 */
package com.melrovo.storage.log

interface ILog {
    fun v(tag: String?, message: String?)

    fun d(tag: String?, message: String?)

    fun i(tag: String?, message: String?)

    fun w(tag: String?, message: String?)

    fun e(tag: String?, message: String?)
}
