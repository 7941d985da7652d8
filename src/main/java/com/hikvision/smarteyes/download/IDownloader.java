/*
 * Contract for a queued downloader: initialise it with a Context, add items singly or as a list,
 * start with a listener, then query, cancel or destroy it.
 */
package com.hikvision.smarteyes.download;

import android.content.Context;

import java.util.ArrayList;

public interface IDownloader {

    void init(Context context);

    void addDownload(DownloadInfo downloadInfo);

    void addDownloadList(ArrayList<? extends DownloadInfo> downloadList);

    void start(final IDownloadListener downloadListener);

    boolean isDownloading();

    void cancel();

    void destroy();
}
