/*
 * Converts an ARGB bitmap to NV21 in one pass: each pixel gives a luma byte, and the top-left
 * pixel of each 2x2 block also gives that block's chroma pair.
 */
package com.hikvision.smarteyes.util;

import android.graphics.Bitmap;

/**
 * Bitmap转NV21（算法库的输入格式）。
 */
public class YuvUtil {

    public static class YuvBean {
        public byte[] data;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "YuvBean{width=" + width + ", height=" + height + ", len=" + (data == null ? 0 : data.length) + "}";
        }
    }

    /**
     * NV21 of the bitmap, cut to even width and height: a Y plane of width*height bytes, then
     * interleaved V and U for each 2x2 block, width*height*3/2 bytes in all.
     */
    public static YuvBean bitmapToNV21(Bitmap bmp) {
        // Clearing the low bit drops an odd last column or row, so a 641x481 bitmap becomes
        // 640x480 and every 2x2 block is whole.
        int width = bmp.getWidth() & ~1;
        int height = bmp.getHeight() & ~1;
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        // A 640x480 bitmap gives 307200 Y bytes plus 153600 VU bytes, 460800 in all.
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 limited-range luma: for white, (66+129+25)*255+128 = 56228, which
                // shifts down to 219 and becomes 235 after adding 16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) clamp(y);
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // V is written before U, as NV21 orders them, and only even rows and columns
                    // reach this branch.
                    yuv[uvIndex++] = (byte) clamp(v);
                    yuv[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        YuvBean bean = new YuvBean();
        bean.data = yuv;
        bean.width = width;
        bean.height = height;
        return bean;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
