/*
 * Converts strings to and from AES/CBC/PKCS5Padding ciphertext carried as Base64 without line
 * breaks. Both directions build the IV from AES_CODE and the key from the UTF-8 bytes of the key
 * string, so text encrypted here decrypts only with the same key. Each method returns null for
 * empty input or on any exception, rather than throwing.
 */
package com.melrovo.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 */
public class EncryptionUtils {

    /**
     * Its 16 characters give 16 UTF-8 bytes, the block size CBC requires for the IV.
     */
    public static final String AES_CODE = "0123456789ABCDEF";

    /**
     * AES 加密
     * @param content 待加密数据
     * @param key AES加密key
     * @return 加密后数据
     */
    public static String aesEncrypt(String content, String key) {
        String base64Str = null;

        // Null or empty content or key returns null before any cipher work.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(key))
            return null;

        try {
            IvParameterSpec iv = new IvParameterSpec(AES_CODE.getBytes(StandardCharsets.UTF_8));//使用CBC模式，需要一个向量iv
            // The key's UTF-8 length must be 16, 24 or 32 bytes for AES. Otherwise init throws,
            // and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // Padding rounds up to the next 16-byte block, e.g. 5 bytes become 16, then 24 Base64
            // characters.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            base64Str = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is printed and the result stays null.
            e.printStackTrace();
        }

        return base64Str;
    }

    /**
     * AES 解密
     * @param content 待解密数据
     * @param key AES解密key
     * @return 解密后数据
     */
    public static String aesDecrypt(String content, String key) {
        String decrytedStr = null;

        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(key))
            return null;

        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught, so the method
            // returns null.
            byte[] raw = Base64.decode(content, Base64.NO_WRAP);
            IvParameterSpec iv = new IvParameterSpec(AES_CODE.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // A wrong key usually fails the padding check here, which also leads to null.
            byte[] decrytedData = cipher.doFinal(raw);

            decrytedStr = new String(decrytedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrytedStr;
    }
}
