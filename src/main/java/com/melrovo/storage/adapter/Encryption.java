/*
 * A Gson adapter for String fields annotated with @JsonAdapter. On write it AES-encrypts the value
 * with key index 1 from MagicSecret and stores the Base64 text. On read it decrypts with the same
 * key. Exceptions are printed and swallowed in both directions.
 */
package com.melrovo.storage.adapter;

import com.melrovo.magic.MagicSecret;
import com.melrovo.util.EncryptionUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 用于对数据加密的 TypeAdapter
 */
public class Encryption implements JsonSerializer<String>, JsonDeserializer<String> {

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        // This stays null if anything throws. An empty or null src makes aesEncrypt return null,
        // which is then passed to context.serialize.
        JsonElement jsonElement = null;
        try {
            String key = MagicSecret.getSecretKey(1);
            src = EncryptionUtils.aesEncrypt(src, key);
            jsonElement = context.serialize(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonElement;
    }

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // On an exception the result is "". A JSON null makes getAsString throw, so it ends up as
        // "". aesDecrypt's own null, for empty input or a failed decrypt, is passed through as
        // null.
        String value = "";
        try {
            String key = MagicSecret.getSecretKey(1);
            value = EncryptionUtils.aesDecrypt(json.getAsString(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
