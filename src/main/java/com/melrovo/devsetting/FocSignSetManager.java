package com.melrovo.devsetting;

import android.os.ServiceManager;

/**
 * Finds the term-config system service, which the device publishes in ServiceManager under
 * TERM_CONFIG_SERVICE.
 */
public class FocSignSetManager {
    public static final String TERM_CONFIG_SERVICE = "termconfig";

    private static final FocSignSetManager INSTANCE = new FocSignSetManager();

    private FocSignSetManager() {
    }

    public static FocSignSetManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the service up on every call, so one that appears or goes away later is seen; null
     * when it is not published.
     */
    public ITermConfigService getTermConfigService() {
        return ITermConfigService.Stub.asInterface(ServiceManager.getService(TERM_CONFIG_SERVICE));
    }
}
