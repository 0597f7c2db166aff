package edu.lannerel.utils;

public class Base64 {
    // One line, no wraps, as the service expects
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
