package com.quasavex.quasavex;

/**
 * Turns an e-mail user id into a Realtime Database key and back: '.' is not allowed in a key, so
 * it becomes ','. A phone id passes unchanged.
 */
public class ChangeString {

    /**
     * Replaces every '.', not only the first one.
     */
    public static String EncodeString(String string) {
        return string.replace(".", ",");
    }

    /**
     * Turns every ',' into '.', so an id that already held ',' does not come back unchanged.
     */
    public static String DecodeString(String string) {
        return string.replace(",", ".");
    }
}
