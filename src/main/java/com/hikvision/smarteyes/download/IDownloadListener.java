/*
 * Callbacks for a download run: per-item progress, success and failure, then a final call once
 * every item has been handled.
 */
package com.hikvision.smarteyes.download;

public interface IDownloadListener<T> {

    /**
     * 所有数据全部下载完成
     */
    void onAllComplete();

    /**
     * 一条数据下载完成
     */
    void onComplete(T bean);

    /**
     * 一条数据下载失败
     */
    void onFailed(T bean);

    /**
     * 一条数据下载进度变化
     */
    void onProgress(T bean);
}
