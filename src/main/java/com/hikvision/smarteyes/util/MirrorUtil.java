package com.hikvision.smarteyes.util;

import android.graphics.Rect;

public class MirrorUtil {
    /** 画面宽度：检测区域按1920x1080的画面给出 */
    private static final int FRAME_WIDTH = 1920;

    /**
     * Mirrors a rect left to right in the 1920-wide frame: left 100, right 300 becomes left 1620,
     * right 1820. Top and bottom stay.
     */
    public static Rect getRectRuleMirror(int left, int top, int right, int bottom) {
        return new Rect(FRAME_WIDTH - right, top, FRAME_WIDTH - left, bottom);
    }
}
