/*
 * Signs each outgoing OkHttp request. intercept collects the method, the Content-MD5, Content-Type
 * and Date headers, and the encoded path with its query. generateAuth joins them with newlines,
 * signs that text with HMAC-SHA1 using secretKey, and Base64-encodes the result. The signature is
 * set as the Authorization header next to accessKey. The Date header is only read here, so any
 * interceptor that adds it must run earlier in the chain for the date to be signed.
 */
package com.melrovo.fileserver

import android.util.Base64
import okhttp3.Interceptor
import okhttp3.Response
import org.apache.commons.codec.digest.HmacAlgorithms
import org.apache.commons.codec.digest.HmacUtils

class AuthInterceptor(
    var accessKey: String,
    var secretKey: String
) : Interceptor {

    companion object {
        private const val TAG = "AuthInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()

        val contentMd5 = oldRequest.header("Content-MD5")

        var contentType = oldRequest.header("Content-Type")
        if (contentType.isNullOrEmpty()
            .not() && contentType!!.startsWith("multipart/form-data", true)
        ) {
            // Only the media type before any ';' is signed. For example, 'multipart/form-data;
            // boundary=abc' becomes 'multipart/form-data'.
            contentType = contentType.split(";")[0]
        }

        val method = oldRequest.method()

        val dateTime = oldRequest.header("Date")

        val httpUrl = oldRequest.url()
        val encodedQuery = httpUrl.encodedQuery()
        val requestPath = StringBuilder()
        requestPath.append(httpUrl.encodedPath())
        // The '?' is added only when a query exists, so '/img' stays '/img' and '/img' with 'id=1'
        // becomes '/img?id=1'.
        if (encodedQuery.isNullOrEmpty().not()) {
            requestPath.append("?")
            requestPath.append(encodedQuery)
        }

        val uri = requestPath.toString()

        val signString = generateAuth(method, contentMd5, contentType, dateTime, uri)

        val newRequest = oldRequest.newBuilder()
            .header("Authorization", "hikcstor $accessKey:$signString")
            .build()

        return chain.proceed(newRequest)
    }

    private fun generateAuth(
        method: String,
        contentMd5: String?,
        contentTypeHeader: String?,
        dateHeader: String?,
        uri: String
    ): String {
        // A missing MD5 or type still leaves an empty line, so each field keeps its position.
        val sb = StringBuilder()
            .append(method).append('\n')
            .append(contentMd5 ?: "").append('\n')
            .append(contentTypeHeader ?: "").append('\n')
            .append(dateHeader).append('\n')
            .append(uri)
        return base64(hmacSh1(secretKey, sb.toString()))
    }

    private fun base64(bytes: ByteArray): String {
        return String(Base64.encode(bytes, Base64.NO_WRAP))
    }

    private fun hmacSh1(key: String, value: String): ByteArray {
        return HmacUtils(
            HmacAlgorithms.HMAC_SHA_1,
            key
        ).hmac(value)
    }
}
