package com.melrovo.magic;

/**
 * Stand-in for the device's closed key store (MagicSecret). The key for an index is read from the
 * system property {@code melrovo.magic.key.<index>} that the run provides; no key is written here.
 */
public class MagicSecret {

    public static String getSecretKey(int index) {
        return System.getProperty("melrovo.magic.key." + index);
    }
}
