package com.hikvision.smarteyes.certface;

import android.graphics.Bitmap;

/**
 * One ID card as read by the reader: the text fields of the card's text block and its photo.
 * Recognition sends it to clients as JSON after clearing the bitmap.
 */
public class Record {
    String name;
    String sex;
    String nation;
    String birthday;
    String address;
    String idNumber;
    String authority;
    String validStart;
    String validEnd;
    /** Sent apart from the JSON, so left out of it. */
    private transient Bitmap cardBitmap;

    public Bitmap getCardBitmap() {
        return cardBitmap;
    }

    public void setCardBitmap(Bitmap cardBitmap) {
        this.cardBitmap = cardBitmap;
    }
}
