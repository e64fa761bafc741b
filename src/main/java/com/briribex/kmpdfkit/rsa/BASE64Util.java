package com.briribex.kmpdfkit.rsa;

import android.util.Base64;

/**
 * Base64 (RFC 2045 alphabet; line breaks and spaces in the input are ignored).
 */
public class BASE64Util {

    /**
     * Throws IllegalArgumentException for text that is not base64.
     */
    public static byte[] decodeToBytes(String content) {
        if (content == null) {
            throw new IllegalArgumentException("null base64 text");
        }
        return Base64.decode(content, Base64.DEFAULT);
    }
}
