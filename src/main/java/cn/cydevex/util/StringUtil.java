package cn.cydevex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern kPhoneNum = Pattern.compile("1\\d{10}");
    private static final Pattern kPassword = Pattern.compile("\\S{6,16}");

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean checkPhoneNum(String phone) {
        return kPhoneNum.matcher(phone).matches();
    }

    /**
     * 6 to 16 characters without white space.
     */
    public static boolean checkPassword(String password) {
        return kPassword.matcher(password).matches();
    }

    /**
     * The one-way form of a password that is sent and stored: the lower-case MD5 hex of its UTF-8
     * bytes, i.e. toMD5Hex(password).
     */
    public static String encodePassword(String password) {
        return toMD5Hex(password);
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes of str (32 characters).
     */
    public static String toMD5Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    public static String getDateTimeStr(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
    }
}
