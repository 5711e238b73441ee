package com.vellenia.SHMask.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * timeStampToTimeN take a time stamp in milliseconds, as a string, and give it in pattern N.
 */
public class TimeUtils {

    private static String format(String pattern, String stamp) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(stamp)));
    }

    /** 2019年05月20日 */
    public static String timeStampToTime(String stamp) {
        return format("yyyy年MM月dd日", stamp);
    }

    /** 2019.5, the calendar's month */
    public static String timeStampToTime3(String stamp) {
        return format("yyyy.M", stamp);
    }

    /** 201905 */
    public static String timeStampToTime4(String stamp) {
        return format("yyyyMM", stamp);
    }

    /** 2019年5月 */
    public static String timeStampToTime5(String stamp) {
        return format("yyyy年M月", stamp);
    }

    /** 2019-05-20, the birthday sent to the server */
    public static String timeStampToTime6(String stamp) {
        return format("yyyy-MM-dd", stamp);
    }

    public static String timeStampToTime7(String stamp) {
        return format("yyyy", stamp);
    }

    public static String timeStampToTime8(String stamp) {
        return format("M", stamp);
    }

    public static String timeStampToTime9(String stamp) {
        return format("d", stamp);
    }

    /** "yyyy-MM-dd HH:mm:ss" to a time stamp in milliseconds */
    public static String dateToStamp(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() + "";
    }

    /** Milliseconds as mm:ss, 690000 -> 11:30 */
    public static String StrToMDate(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
