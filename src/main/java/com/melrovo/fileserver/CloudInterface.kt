package com.melrovo.fileserver

import com.melrovo.fileserver.callback.CloudCallback
import okhttp3.Response
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Blocking calls return a nullable Response and may throw IOException. Async calls report through
 * CloudCallback and declare only IllegalAccessException.
 */
interface CloudInterface {
    /**
     * 上传图片
     * @param imagePath 图片路径
     * @return 上传结果
     */
    @Throws(FileNotFoundException::class, IOException::class, IllegalAccessException::class)
    fun uploadImage(imagePath: String): Response?

    /**
     * 异步上传图片
     * @param imagePath 图片路径
     * @param callback 回调
     */
    @Throws(IllegalAccessException::class)
    fun uploadImageAsync(imagePath: String, callback: CloudCallback)

    /**
     * 下载图片
     * @param url 图片地址
     * @return 下载结果
     */
    @Throws(IOException::class, IllegalAccessException::class)
    fun downloadImage(url: String): Response?

    /**
     * 异步下载图片
     * @param url 图片地址
     * @param callback 回调
     */
    @Throws(IllegalAccessException::class)
    fun downloadImageAsync(url: String, callback: CloudCallback)

}
