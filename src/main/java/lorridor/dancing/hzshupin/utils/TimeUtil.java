package lorridor.dancing.hzshupin.utils;

/**
 * Time spans in milliseconds.
 */
public class TimeUtil {

    /**
     * Milliseconds from a time (milliseconds as text, as System.currentTimeMillis gives) until now.
     */
    public static long getTimeSpace(String timeMillis) {
        // Text that is not a number, or null, throws NumberFormatException; a time in the future
        // gives a negative span.
        return System.currentTimeMillis() - Long.parseLong(timeMillis);
    }

    /**
     * Whole days in a span of milliseconds.
     */
    public static int getDays(long span) {
        // Whole days only, truncated toward zero, so 1.9 days gives 1.
        return (int) (span / Const.TIME_STAMP_DAY);
    }
}
