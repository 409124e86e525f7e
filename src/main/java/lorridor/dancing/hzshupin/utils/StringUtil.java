package lorridor.dancing.hzshupin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text checks and display formats for counts, times, speeds and phone numbers.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "" or text of white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True when nothing is left after trimming, as for isBlank.
     */
    public static boolean isTrimBlank(String str) {
        return isBlank(str);
    }

    /**
     * True when the password and its confirmation are the same.
     */
    public static boolean isConfirmPassword(String password, String confirmPassword) {
        // A null password never matches, even when both are null.
        return password != null && password.equals(confirmPassword);
    }

    /**
     * The text, or defaultText when it is null or empty.
     */
    public static String textIsNull(String text, String defaultText) {
        return isEmpty(text) ? defaultText : text;
    }

    /**
     * Hides the middle four digits, e.g. 13812345678 becomes 138****5678; a shorter or null
     * number is returned as it is.
     */
    public static String hiddenPhoneNum(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three characters and everything from the eighth, so a 7-character number
        // becomes 123****.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * A count for display: below 10000 as it is, above in units of ten thousand, e.g. 12345
     * becomes 1.2万.
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Rounds to one decimal, so 15000 gives 1.5万 and 99999 gives 10.0万, with the default
        // locale's decimal mark.
        return String.format("%.1f万", count / 10000.0);
    }

    /**
     * As formatCount(long) for a number in text; text that is not a number is returned as it is.
     */
    public static String formatCount(String count) {
        try {
            // A null count also fails to parse and is returned as null.
            return formatCount(Long.parseLong(count));
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * How long ago a time in milliseconds (as text) was: 刚刚, N分钟前, N小时前, N天前 within a
     * week, else the date as yyyy-MM-dd. Text that is not a number gives "".
     */
    public static String friendly_time(String timeMillis) {
        long time;
        try {
            // A null time fails to parse too and gives "".
            time = Long.parseLong(timeMillis);
        } catch (NumberFormatException e) {
            return "";
        }
        long span = System.currentTimeMillis() - time;
        // A time in the future gives a negative span, which also shows as 刚刚.
        if (span < Const.TIME_STAMP_MINUTE) {
            return "刚刚";
        } else if (span < Const.TIME_STAMP_HOUR) {
            return span / Const.TIME_STAMP_MINUTE + "分钟前";
        } else if (span < Const.TIME_STAMP_DAY) {
            return span / Const.TIME_STAMP_HOUR + "小时前";
        } else if (span < 7 * Const.TIME_STAMP_DAY) {
            return span / Const.TIME_STAMP_DAY + "天前";
        }
        // Past a week the absolute date is shown, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * A speed given in bytes per millisecond as text per second, e.g. 100 gives 97KB/s.
     */
    public static String getDownloadVelocity(long bytesPerMillisecond) {
        // Multiplying by 1000 turns bytes per millisecond into bytes per second before formatting.
        return Utils.generateFileSize(bytesPerMillisecond * 1000) + "/s";
    }

    /**
     * The extension of the file a URL names, with its dot, e.g. ".mp4"; "" when it has none.
     */
    public static String getFileSuffix(String url) {
        String path = url;
        // The query string is cut first, so a dot inside it is not taken for the extension.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }
}
