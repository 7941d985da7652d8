/*
 * One shared cached pool runs background work: each exe call hands its Runnable to the same
 * executor, which reuses idle threads or starts new ones.
 */
package com.hikvision.smarteyes.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：后台任务（读模型文件、删除文件、告警分发等）。
 */
public class ThreadPoolUtil {
    private static final ThreadPoolUtil instance = new ThreadPoolUtil();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolUtil getInstance() {
        return instance;
    }

    public void exe(Runnable runnable) {
        executor.execute(runnable);
    }
}
