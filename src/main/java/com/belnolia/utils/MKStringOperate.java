/*
 * Static helpers that cut a string at a label, returning null when the requested piece does not
 * exist.
 */
package com.belnolia.utils;

/**
 * String操作类
 */
public class MKStringOperate {

    /**
     * String按照标签从后面分割
     *
     * @param src   操作源
     * @param label 标签
     * @return 分割后的字符串
     */
    public static String spiltFromEnd(String src, String label) {
        String des = src;
        String s = null;
        // Example: "a/b/c" with "/" finds index 3 and returns "c"; the result is null if the label
        // is missing or ends the string.
        int num = des.lastIndexOf(label);

        if (num >= 0) {
            int totalsize = des.length();
            MKLog.w(null, "totalsize = " + totalsize);
            MKLog.w(null, "num = " + num);
            if ((num + 1) < totalsize) {
                s = des.substring(num + 1, totalsize);
            }
        }

        return s;
    }

    /**
     * String按照标签从指定位置分割
     *
     * @param src      操作源
     * @param label    标签
     * @param position 指定位置：大于等于零从start计数，小于零从end计数
     * @return 分割后的字符串
     */
    public static String spiltPosition(String src, String label, int position) {
        // The label is used as a regular expression and trailing empty pieces are dropped. For
        // "a,b,c" with ",", position -1 gives index 2, "c", while position 3 or -4 gives null.
        String[] strarray = src.split(label);
        String s = null;

        if (position >= 0) {
            if (strarray.length > position) {
                s = strarray[position];
            }
        } else {
            int i = position + strarray.length;
            if (i >= 0) {
                s = strarray[i];
            }
        }

        return s;
    }
}
