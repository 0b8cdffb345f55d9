/*
 * Converts a string to the lower-case hexadecimal MD5 of its UTF-8 bytes. The 16-byte digest
 * always gives 32 characters.
 */
package jp.zenvanex.omotenashi.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ハッシュ計算
 */
public class Hash {

    /**
     * 文字列(UTF-8)のMD5を32桁の16進数(小文字)で返す
     *
     * @param str 元の文字列
     * @return MD5ハッシュ
     */
    public static String string2MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from being sign-extended. For example,
                // byte -1 becomes 255 and prints as "ff", and byte 5 prints as "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, because every Java platform is
            // required to support MD5 and UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
