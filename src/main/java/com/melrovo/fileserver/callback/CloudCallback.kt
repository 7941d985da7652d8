/*
 * Reports an async transfer's result: an error code with a message, or the response.
 */
package com.melrovo.fileserver.callback

import okhttp3.Response

interface CloudCallback {
    fun onFailed(code: Int, message: String)
    fun onSuccessMessage(response: Response)
}
