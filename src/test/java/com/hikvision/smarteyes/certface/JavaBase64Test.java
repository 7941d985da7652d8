/*
 * Checks JavaBase64 against java.util.Base64 in both directions for inputs of 0 to 7 bytes. It
 * also checks that a too-small output buffer or malformed text gives 0. The encoder and decoder
 * both answer the number of bytes they wrote.
 */
package com.hikvision.smarteyes.certface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavaBase64Test {

    @Test
    public void encodesAsStandardBase64AndDecodesBack() {
        // lengths 0..7 give every remainder (0, 1, 2) with no, one and two full groups before it
        for (int length = 0; length <= 7; length++) {
            byte[] in = new byte[length];
            for (int i = 0; i < length; i++) {
                // Spreads the byte values over the range, starting at 0xF3 and dropping by 41 each
                // step, so i = 1 gives 202.
                in[i] = (byte) (0xF3 - 41 * i);
            }
            byte[] out = new byte[16];
            int n = JavaBase64.JavaBase64Encode(in, length, out, out.length);
            assertEquals(Base64.getEncoder().encodeToString(in), new String(out, 0, n, StandardCharsets.US_ASCII));

            byte[] back = new byte[16];
            int m = JavaBase64.JavaBase64Decode(Arrays.copyOf(out, n), n, back);
            assertArrayEquals(in, Arrays.copyOf(back, m));
        }
    }

    @Test
    public void refusesTooSmallOutputAndMalformedInput() {
        byte[] out = new byte[7];
        // Four bytes need 8 characters; with room for only 7, the encoder answers 0 and writes
        // nothing.
        assertEquals(0, JavaBase64.JavaBase64Encode(new byte[] {1, 2, 3, 4}, 4, out, out.length));
        assertArrayEquals(new byte[7], out);

        byte[] back = new byte[8];
        // The refused inputs are a length that is not a multiple of 4, the characters - and _ that
        // standard Base64 lacks, and a ! character.
        assertEquals(0, JavaBase64.JavaBase64Decode("QUJDRA=".getBytes(StandardCharsets.US_ASCII), 7, back));
        assertEquals(0, JavaBase64.JavaBase64Decode("QU-_QUJD".getBytes(StandardCharsets.US_ASCII), 8, back));
        assertEquals(0, JavaBase64.JavaBase64Decode("QUJDQ!==".getBytes(StandardCharsets.US_ASCII), 8, back));
    }
}
