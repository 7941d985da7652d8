package com.hikvision.smarteyes.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理：JPEG编码、建模前的图片优化、读取图片宽高。
 */
public class PicUtils {
    /** 建模图片的最大边长，超过则缩小 */
    private static final int MAX_SIDE = 1920;
    private static final int JPG_QUALITY = 90;

    public static byte[] getBytesByBmp(Bitmap bmp, int quality) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * The picture at path as a JPEG for model building: turned by rotate degrees, scaled down so
     * that no side is over 1920, both sides even (NV21 needs them even). Null when it can't be read.
     */
    public static byte[] getOptimalJpg(String path, int rotate) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (bmp.getWidth() % 2 != 0 || bmp.getHeight() % 2 != 0) {
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() & ~1, bmp.getHeight() & ~1);
        }
        return getBytesByBmp(bmp, JPG_QUALITY);
    }

    /**
     * {width, height} of an encoded picture, or null when it can't be read.
     */
    public static int[] getPicOptions(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The saved picture at path as JPEG data, or null when it can't be read.
     */
    public static byte[] getSavedJpg(String path) {
        return getBytesByBmp(BitmapFactory.decodeFile(path), 100);
    }
}
