/*
 * Adds a Date header to each request that lacks one or has it empty, and passes other requests
 * through unchanged, so a later signing step can read the date.
 */
package com.melrovo.fileserver

import okhttp3.Interceptor
import okhttp3.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        if (oldRequest.header("Date").isNullOrEmpty()) {
            // 添加 Date
            val newRequest = oldRequest.newBuilder()
                .addHeader("Date", getDate())
                .build()
            return chain.proceed(newRequest)
        }
        return chain.proceed(oldRequest)
    }

    fun getDate(): String {
        val simpleDateFormat = SimpleDateFormat("EEE,d MMM yyyy HH:mm:ss", Locale.US)
        // GMT is forced here so that the formatted time matches the literal ' GMT' suffix appended
        // below.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        return simpleDateFormat.format(Date().time) + " GMT"
    }
}
