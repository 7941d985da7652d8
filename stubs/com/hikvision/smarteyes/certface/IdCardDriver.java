package com.hikvision.smarteyes.certface;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the ID-card reader. The card on the reader comes from system properties:
 * {@code certface.card} holds its text fields separated by '|' (name|sex|nation|birthday|address|
 * id number|authority|valid start|valid end) and {@code certface.card.photo} the path of a JPEG of
 * at most 1024 bytes. With {@code certface.card} unset there is no reader; set but empty, the
 * reader has no card. Each call takes as long as a USB reader's answer (50 ms), which paces the
 * service's reading loop as the device does.
 */
public class IdCardDriver {
    private static final int NO_CARD = 0x80;
    private static IdCardDriver instance;

    public static synchronized IdCardDriver getInstance(Context context) {
        if (instance == null) {
            instance = new IdCardDriver();
        }
        return instance;
    }

    public int mxGetDevNum() {
        answerTime();
        return System.getProperty("certface.card") == null ? 0 : 1;
    }

    /** Fills cardInfo with the text block and the photo block in the layout IdCardAnalysis reads. */
    public int mxReadCardFullInfo(byte[] cardInfo) throws IOException {
        answerTime();
        String card = System.getProperty("certface.card");
        if (card == null || card.isEmpty()) {
            return NO_CARD;
        }
        String[] fields = card.split("\\|", -1);
        int offset = 0;
        for (int i = 0; i < IdCardAnalysis.FIELD_LENS.length; i++) {
            int len = IdCardAnalysis.FIELD_LENS[i];
            byte[] text = (i < fields.length ? fields[i] : "").getBytes(StandardCharsets.UTF_16LE);
            for (int j = 0; j < len; j += 2) {
                cardInfo[offset + j] = j < text.length ? text[j] : (byte) ' ';
                cardInfo[offset + j + 1] = j < text.length ? text[j + 1] : 0;
            }
            offset += len;
        }
        String photoPath = System.getProperty("certface.card.photo");
        if (photoPath != null) {
            byte[] photo = Files.readAllBytes(Paths.get(photoPath));
            System.arraycopy(photo, 0, cardInfo, IdCardAnalysis.TEXT_LEN,
                    Math.min(photo.length, IdCardAnalysis.PHOTO_LEN));
        }
        return 0;
    }

    private static void answerTime() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
