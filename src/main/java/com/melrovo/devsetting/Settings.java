package com.melrovo.devsetting;

import android.content.Context;

/**
 * The settings part of the SDK that FocSignService hands out as its "setting" service. The
 * settings themselves are read and written through TerminalConfigManager, over the term-config
 * system service.
 */
public class Settings {

    private static final Settings INSTANCE = new Settings();

    private Context mContext;

    private Settings() {
    }

    public static Settings getApi() {
        return INSTANCE;
    }

    /**
     * Keeps only the application context, as the other parts of the SDK do.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void destroy() {
        mContext = null;
    }
}
