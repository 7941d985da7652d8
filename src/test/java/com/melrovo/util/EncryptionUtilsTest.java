/*
 * Checks EncryptionUtils against a fixed AES-CBC ciphertext in both directions, and checks that
 * empty, null or bad input and a wrong key yield null instead of an exception.
 */
package com.melrovo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilsTest {

    /**
     * Sixteen ASCII characters give a 16-byte key, the AES-128 size the ciphertext was made with.
     */
    private static final String KEY = "k3yFor-Storage16";
    // AES-128-CBC, IV "0123456789ABCDEF", PKCS#5 padding, Base64 without line breaks (made with openssl)
    private static final String CIPHER = "4590tz7DpkOMNYVdFAkMAwC/LlZp/PW/77FojjmUseg=";

    @Test
    public void encryptsToAesCbcAndDecryptsBack() {
        // The plain text mixes ASCII with CJK characters, so the round trip also covers the text's
        // byte encoding.
        assertEquals(CIPHER, EncryptionUtils.aesEncrypt("face library 人脸", KEY));
        assertEquals("face library 人脸", EncryptionUtils.aesDecrypt(CIPHER, KEY));
    }

    @Test
    public void emptyInputsAndFailuresGiveNull() {
        assertNull(EncryptionUtils.aesEncrypt("", KEY));
        assertNull(EncryptionUtils.aesEncrypt("x", null));
        assertNull(EncryptionUtils.aesDecrypt(null, KEY));
        // Fourteen characters is not a valid AES key length, so encryption gives null.
        assertNull(EncryptionUtils.aesEncrypt("x", "not-an-aes-key"));
        assertNull(EncryptionUtils.aesDecrypt(CIPHER, "another-key-16ch"));
        // "*" is outside the Base64 alphabet, so decoding fails and the result is null.
        assertNull(EncryptionUtils.aesDecrypt("not*base64", KEY));
    }
}
