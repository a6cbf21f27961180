/*
 * Turns server epoch-second strings and second counts into short display strings.
 */
package com.sysalix.xyc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 服务器时间（秒）转为"yyyy-MM-dd HH:mm"，如"1500000000"得到"2017-07-14 10:40"（东八区）
     */
    public static String timedate(String time) {
        // The format is built per call because SimpleDateFormat is not thread-safe; it uses the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return sdf.format(new Date(Long.parseLong(time) * 1000L));
    }

    /**
     * 秒数转为"mm:ss"，如600得到"10:00"
     */
    public static String formatTime(long seconds) {
        // Minutes are not wrapped at 60, so 3725 gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
