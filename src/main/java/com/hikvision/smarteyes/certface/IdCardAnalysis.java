package com.hikvision.smarteyes.certface;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Splits the reader's full card information: a 256-byte text block (UTF-16LE fields of fixed
 * width), then a 1024-byte photo block that the card-photo decoder turns into a bitmap.
 */
public class IdCardAnalysis {
    public static final int TEXT_LEN = 256;
    public static final int PHOTO_LEN = 1024;
    /** Byte widths of name, sex, nation, birthday, address, id number, authority, valid start, valid end. */
    public static final int[] FIELD_LENS = {30, 2, 4, 16, 70, 36, 30, 16, 16};

    public static Record analysisIdCardInfo(byte[] cardInfo, Record record) {
        String[] fields = new String[FIELD_LENS.length];
        int offset = 0;
        for (int i = 0; i < FIELD_LENS.length; i++) {
            fields[i] = new String(cardInfo, offset, FIELD_LENS[i], StandardCharsets.UTF_16LE).trim();
            offset += FIELD_LENS[i];
        }
        record.name = fields[0];
        record.sex = fields[1];
        record.nation = fields[2];
        record.birthday = fields[3];
        record.address = fields[4];
        record.idNumber = fields[5];
        record.authority = fields[6];
        record.validStart = fields[7];
        record.validEnd = fields[8];
        record.setCardBitmap(IdCardPhotoDecoder.decode(
                Arrays.copyOfRange(cardInfo, TEXT_LEN, TEXT_LEN + PHOTO_LEN)));
        return record;
    }
}
