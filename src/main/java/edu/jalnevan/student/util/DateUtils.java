/*
 * Formats a given date or the current time as a string, falling back to the full date-time pattern
 * when no pattern is given.
 */
package edu.jalnevan.student.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String DATE_TO_STRING_COMPLETE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // 添加一个阉割版的时间日期类型
    public static String DATE_TO_STRING_COMPLETE_PATTERN_1 = "yyyy-MM-dd HH:mm" ;

    /**
     * 日期转换为字符串
     *
     * @param source  日期类型
     * @param pattern 根据日期转换为相对应的格式，为null时使用年月日时分秒格式
     * @return 格式化后的字符串
     */
    public static String DateToString(Date source, String pattern) {
        // A null pattern selects the full date-time pattern; a new SimpleDateFormat is built on
        // each call with the default locale.
        pattern = (pattern == null ? DATE_TO_STRING_COMPLETE_PATTERN : pattern);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(source);
    }

    /**
     * 获取当前时间转化为字符串
     *
     * @return 返回一个转换过的字符串
     */
    public static String GetCurrentDataString() {
        Date date = new Date();
        // Passing null yields the full pattern, a 19-character string of year-month-day followed
        // by hours:minutes:seconds.
        return DateToString(date, null);
    }


    /**
     * 获取当前时间转化为字符串
     *
     * @param str 格式化形式
     * @return 返回一个转换过的字符串
     */
    public static String GetCurrentDataString(String str) {
        Date date = new Date();
        // The caller's pattern is used as given, e.g. DATE_TO_STRING_COMPLETE_PATTERN_1 drops the
        // seconds.
        return DateToString(date, str);
    }


}
