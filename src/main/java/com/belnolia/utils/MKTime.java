package com.belnolia.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 时间操作类
 */
public class MKTime {

    /**
     * 毫秒转换mm:ss时间字符串
     *
     * @param Ms 毫秒
     * @return mm:ss时间字符串
     */
    public static String ms2Format_MM_SS(long Ms) {
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");//初始化Formatter的转换格式。
        // Format the value as a duration, independent of the device time zone
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(Ms);
    }
}
