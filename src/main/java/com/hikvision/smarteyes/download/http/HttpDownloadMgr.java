/*
 * Downloads lists of files over HTTP with one shared OkHttpClient that has 5-second connect and
 * read timeouts. Each downloadList call starts its own thread, which works through the items in
 * list order. For each item the thread enqueues an asynchronous request, then polls a two-flag
 * array until the callback finishes, so items in one list download one at a time. The callback
 * writes the body to the item's file path and reports progress at most every 200 ms; on failure it
 * sets an error code and calls onFailed. After the last item the thread lowers the task count and
 * calls onAllComplete.
 */
package com.hikvision.smarteyes.download.http;

import android.annotation.SuppressLint;
import android.util.Log;

import com.hikvision.smarteyes.download.DownloadInfo;
import com.hikvision.smarteyes.download.IDownloadListener;
import com.hikvision.smarteyes.util.log.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloadMgr {

    private static final String TAG = "HttpDownloadMgr";

    /**
     * Created lazily in getInstance, with a null check both outside and inside a lock on TAG.
     */
    private static HttpDownloadMgr instance;

    private OkHttpClient okHttpClient;

    /**
     * Time of the last progress report. It starts at 0, so the first chunk read always triggers a
     * report. It is shared by every download on this instance.
     */
    private long sysTime;

    /**
     * Number of list threads started and not yet finished: raised when a thread is created,
     * lowered after that thread's loop ends.
     */
    private int downTaskNum = 0;

    //禁止实例化
    private HttpDownloadMgr() {
        // A connect or read that exceeds 5 seconds ends in onFailure with error code 1019.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    public static HttpDownloadMgr getInstance() {

        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new HttpDownloadMgr();
                }
            }
        }

        return instance;
    }

    public int getDownTaskNum() {
        return downTaskNum;
    }

    public void downloadList(final List<DownloadInfo> list, final IDownloadListener downloadListener) {

        // A null or empty list starts no thread and produces no callbacks at all, not even
        // onAllComplete.
        if (list != null && !list.isEmpty()) {

            downTaskNum++;

            //开启新线程down文件
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < list.size(); i++) {
                        final DownloadInfo downloadInfo = list.get(i);

                        // Index 0 means still waiting for the callback, and index 1 means the
                        // download succeeded. An array is used so that the anonymous callback,
                        // running on OkHttp's thread, can change values this thread reads.
                        final boolean[] isDowning = {true, false};

                        String url = list.get(i).getUrl();

                        Request request = null;

                        try {
                            // If the builder rejects the URL, the item fails with 1024 and the
                            // loop moves on without waiting.
                            request = new Request.Builder().url(url).build();
                        } catch (Exception e) {
                            downloadInfo.setErrorCode(1024);
                            downloadListener.onFailed(downloadInfo);
                            e.printStackTrace();
                            DLog.i(TAG, "run: url(url).build() exception.url = " + url);
                            continue;
                        }

                        // enqueue returns at once; the callback runs later on OkHttp's dispatcher
                        // thread while this thread waits in the loop below.
                        okHttpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                DLog.i(TAG, "onFailure: downloadInfo = " + downloadInfo);
                                DLog.i(TAG, "onFailure: e = " + e);

                                downloadInfo.setErrorCode(1019);
                                downloadListener.onFailed(downloadInfo);

                                isDowning[0] = false;
                                isDowning[1] = false;
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                final int resultCode = response.code();

                                // Only 200 counts as success; any other status closes the response
                                // and fails with 1018.
                                if (resultCode == 200) {
                                    DLog.i(TAG, "onResponse: resultCode succ.");

                                    InputStream is = null;
                                    byte[] buf = new byte[1024];
                                    int len = -1;
                                    FileOutputStream fos = null;

                                    try {
                                        is = response.body().byteStream();
                                        long total = response.body().contentLength();
                                        String filePath = downloadInfo.getFilePath();
                                        File file = new File(filePath);
                                        // FileOutputStream truncates an existing file. If the
                                        // parent directory is missing, creation throws and the
                                        // item fails with 1017.
                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }

                                        fos = new FileOutputStream(file);

                                        long sum = 0;
                                        int progress = 0;
                                        while ((len = is.read(buf)) > 0) {
                                            fos.write(buf, 0, len);
                                            sum += len;

                                            // Math.abs also lets a report through if the clock
                                            // jumps backwards by more than 200 ms.
                                            if (Math.abs(System.currentTimeMillis() - sysTime) > 200) {
                                                sysTime = System.currentTimeMillis();

                                                // Example: with total 2048 and sum 1024 the progress
                                                // is 1024 * 100 / 2048 = 50. Because reports are
                                                // throttled, the last one may be below 100; success
                                                // is reported by onComplete.
                                                progress = (int) (sum * 100 / total);
                                                downloadInfo.setProgress(progress);
                                                downloadListener.onProgress(downloadInfo);
                                            }

                                            // an unknown length (-1) must not end the loop early
                                            if (total > 0 && sum >= total) {
                                                Log.i(TAG, "onResponse: download done.break.");
                                                break;
                                            }
                                        }
                                        Log.i(TAG, "onResponse: download done.");
                                        fos.flush();

                                        isDowning[0] = false;
                                        isDowning[1] = true;
                                    } catch (Exception e) {
                                        DLog.i(TAG, "onResponse: e = " + e);
                                        downloadInfo.setErrorCode(1017);
                                        downloadListener.onFailed(downloadInfo);

                                        isDowning[0] = false;
                                        isDowning[1] = false;
                                    } finally {
                                        // Closing the body stream also releases the response, so
                                        // the success path does not call response.close.
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    DLog.i(TAG, "onResponse: resultCode = " + resultCode);
                                    response.close();
                                    downloadInfo.setErrorCode(1018);
                                    downloadListener.onFailed(downloadInfo);

                                    isDowning[0] = false;
                                    isDowning[1] = false;
                                }
                            }
                        });

                        // Polls every 20 ms until a callback clears the wait flag; an interrupt is
                        // only logged, and waiting continues.
                        while (isDowning[0]) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (isDowning[1]) {
                            downloadListener.onComplete(downloadInfo);
                        } else {
                            // the callback above has already reported the failure
                            DLog.i(TAG, "run: onComplete failed.");
                        }
                    }

                    // Reached after every item, whatever the individual results were, so
                    // onAllComplete fires once per list.
                    downTaskNum--;
                    //退出当前线程
                    downloadListener.onAllComplete();
                    // this here is the Runnable, so the log shows its identity rather than the
                    // thread name set below.
                    DLog.i(HttpDownloadMgr.TAG, "downloadList: stop down thread name = " + this.toString());
                }
            });

            // The name is built from the current milliseconds, so two lists started in the same
            // millisecond get the same thread name.
            thread.setName("DownloadThread-" + System.currentTimeMillis());
            thread.start();
            DLog.i(HttpDownloadMgr.TAG, "downloadList: start down thread name = " + thread.getName());
        }
    }


    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s)
                throws CertificateException {

        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s)
                throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

}
