/*
 * Ties a package path, a type and an IUpgradeHelper with an optional progress callback, and drives
 * that helper. start lets the helper check the package, then either starts the upgrade or reports
 * the failure to the callback; stop passes straight to the helper. Making an instance, directly or
 * through Builder, already initializes the helper.
 */
package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

import android.support.annotation.NonNull;

/**
 * App 升级执行实现类
 */
public class UpgradeExecute {
    private String path; //文件路径

    private IUpgradeHelper mUpgradeHelper;
    private IUpgradeProgress mUpgradeProgress;

    private int type; //升级类型

    /**
     * init runs here once per instance, so it precedes any start or stop.
     */
    public UpgradeExecute(@NonNull String path, int type, @NonNull IUpgradeHelper upgradeHelper, IUpgradeProgress progress) {
        this.path = path;
        this.type = type;
        this.mUpgradeHelper = upgradeHelper;
        this.mUpgradeProgress = progress;
        mUpgradeHelper.init();
    }

    public static class Builder {
        private String path;
        private int type;
        private IUpgradeHelper helper;
        private IUpgradeProgress progress;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setUpgradeImpl(IUpgradeHelper helper) {
            this.helper = helper;
            return this;
        }

        public Builder setOnProgres(IUpgradeProgress progress) {
            this.progress = progress;
            return this;
        }

        /**
         * Fields never set stay null or 0 and are passed on unchanged.
         */
        public UpgradeExecute build() {
            return new UpgradeExecute(path, type, helper, progress);
        }
    }

    public void start() {
        if (mUpgradeHelper.isPkgValid(path)) { //校验通过，可以进行升级
            mUpgradeHelper.startUpgrade(path, mUpgradeProgress);
        } else {
            // A missing callback is tolerated here; the failure text ends with the helper's
            // errMsg.
            if (mUpgradeProgress != null) {
                mUpgradeProgress.onResult(false, "package valid failed :" + mUpgradeHelper.errMsg());
            }
        }
    }


    public void stop() {
        // The helper's boolean result is not passed back to the caller.
        mUpgradeHelper.stopUpgrade();
    }

}
