/*
 * Formats server timestamps given in seconds as text at three precisions, using the device's
 * default time zone and locale.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把服务器的时间戳（秒）格式化为文字。
 */
public class DateUtils {

    public static String formatDate(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    public static String formatDateTime(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    public static String formatTime(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds);
    }

    private static String format(String pattern, long seconds) {
        // Seconds are multiplied by 1000 in long arithmetic, so 1500000000 becomes 1500000000000
        // ms; a new formatter is made on each call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
