package com.hikvision.smarteyes.certface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the closed card-photo decoder library. The stand-in card (IdCardDriver) carries a
 * small JPEG in the photo block, which this decodes with BitmapFactory; null when it holds none.
 */
public class IdCardPhotoDecoder {

    public static Bitmap decode(byte[] photo) {
        return BitmapFactory.decodeByteArray(photo, 0, photo.length);
    }
}
