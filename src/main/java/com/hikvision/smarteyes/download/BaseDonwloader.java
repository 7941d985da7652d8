/*
 * Base for IDownloader implementations: it keeps a queue of DownloadInfo items without duplicates
 * and a downloading flag. Subclasses supply init, start, cancel and destroy, and set the listener
 * field.
 */
package com.hikvision.smarteyes.download;

import java.util.ArrayList;

public abstract class BaseDonwloader implements IDownloader {

    protected ArrayList<DownloadInfo> downloadBeanList = new ArrayList<>();

    protected boolean isDownloading = false;

    protected IDownloadListener onDownloadListener;

    @Override
    public void addDownload(DownloadInfo downloadBean) {
        // contains compares with DownloadInfo's equals, so an item equal to a queued one is
        // skipped.
        if (!downloadBeanList.contains(downloadBean)) {
            downloadBeanList.add(downloadBean);
        }
    }

    @Override
    public void addDownloadList(ArrayList<? extends DownloadInfo> downloadBeanList) {
        // A null list is ignored; each element goes through addDownload, so duplicates are
        // filtered.
        if (downloadBeanList != null) {
            for (int i = 0; i < downloadBeanList.size(); i++) {
                addDownload(downloadBeanList.get(i));
            }
        }
    }

    @Override
    public boolean isDownloading() {
        return isDownloading;
    }
}
