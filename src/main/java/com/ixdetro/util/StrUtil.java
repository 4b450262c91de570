package com.ixdetro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small string cuts.
 */
public class StrUtil {

    /**
     * The first match of the pattern in str: its first group when the pattern has one, else the
     * whole match; null when nothing matches. For "(\\w+)\\.jpg" and "a/b/123.jpg" it is "123".
     */
    public static String getMatcger(String regex, String str) {
        if (regex == null || str == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex).matcher(str);
        if (!m.find()) {
            return null;
        }
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    /**
     * The part before the first sep, or the whole string when sep is not in it:
     * ("123.jpg", ".jpg") gives "123".
     */
    public static String getSubStrBefore(String str, String sep) {
        int index = str.indexOf(sep);
        return index < 0 ? str : str.substring(0, index);
    }

    /**
     * The part before the last sep, or the whole string when sep is not in it:
     * ("a.b.png", ".") gives "a.b".
     */
    public static String getSubStrBeforeLast(String str, String sep) {
        int index = str.lastIndexOf(sep);
        return index < 0 ? str : str.substring(0, index);
    }
}
