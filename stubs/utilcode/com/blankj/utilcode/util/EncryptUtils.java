// Stand-in for AndroidUtilCode's EncryptUtils: MD5 as upper-case hex.
package com.blankj.utilcode.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class EncryptUtils {
    public static String encryptMD5ToString(String data) {
        if (data == null || data.isEmpty()) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return ConvertUtils.bytes2HexString(md.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
