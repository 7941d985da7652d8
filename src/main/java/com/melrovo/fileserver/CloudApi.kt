package com.melrovo.fileserver

import com.melrovo.fileserver.callback.CloudCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection

/**
 * Cloud file client: every request is signed by DateInterceptor then AuthInterceptor. They run as
 * network interceptors, so the Content-Type they sign is the one sent. Uploads go as multipart
 * form part "file" to <serverUrl>/images; the answer's body is the URL of the stored image.
 * Without an access key or a secret key every call throws IllegalAccessException.
 */
class CloudApi(
    serverUrl: String,
    private val accessKey: String,
    private val secretKey: String
) : CloudInterface {

    companion object {
        /** onFailed code when no HTTP answer came: missing file or network failure. */
        const val ERROR_NO_RESPONSE = -1
    }

    private val uploadUrl = serverUrl.trimEnd('/') + "/images"

    private val client = OkHttpClient.Builder()
        .addNetworkInterceptor(DateInterceptor())
        .addNetworkInterceptor(AuthInterceptor(accessKey, secretKey))
        .build()

    @Throws(FileNotFoundException::class, IOException::class, IllegalAccessException::class)
    override fun uploadImage(imagePath: String): Response? =
        client.newCall(uploadRequest(imagePath)).execute()

    @Throws(IllegalAccessException::class)
    override fun uploadImageAsync(imagePath: String, callback: CloudCallback) {
        val request = try {
            uploadRequest(imagePath)
        } catch (e: FileNotFoundException) {
            callback.onFailed(ERROR_NO_RESPONSE, e.toString())
            return
        }
        enqueue(request, callback)
    }

    @Throws(IOException::class, IllegalAccessException::class)
    override fun downloadImage(url: String): Response? =
        client.newCall(downloadRequest(url)).execute()

    @Throws(IllegalAccessException::class)
    override fun downloadImageAsync(url: String, callback: CloudCallback) =
        enqueue(downloadRequest(url), callback)

    private fun uploadRequest(imagePath: String): Request {
        checkKeys()
        val file = File(imagePath)
        if (!file.isFile) {
            throw FileNotFoundException(imagePath)
        }
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse(type), file))
            .build()
        return Request.Builder().url(uploadUrl).post(body).build()
    }

    private fun downloadRequest(url: String): Request {
        checkKeys()
        return Request.Builder().url(url).get().build()
    }

    private fun checkKeys() {
        if (accessKey.isEmpty() || secretKey.isEmpty()) {
            throw IllegalAccessException("access key and secret key are required")
        }
    }

    private fun enqueue(request: Request, callback: CloudCallback) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailed(ERROR_NO_RESPONSE, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    callback.onSuccessMessage(response)
                } else {
                    response.use { callback.onFailed(it.code(), it.message()) }
                }
            }
        })
    }
}
