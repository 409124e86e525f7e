package lorridor.dancing.hzshupin.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time split into fields; month runs from 1 to 12.
 */
public class DateTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    /**
     * timeMillis counts milliseconds since the epoch, as System.currentTimeMillis gives.
     */
    public DateTime(long timeMillis) {
        this(new Date(timeMillis));
    }

    public DateTime(Date date) {
        // The fields are taken in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Calendar counts months from 0, so 1 is added here and taken off again in toDate.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * Parses date with the SimpleDateFormat pattern format; a null or unparsable date gives the
     * current time.
     */
    public DateTime(String date, String format) {
        this(parse(date, format));
    }

    private static Date parse(String date, String format) {
        if (date != null) {
            try {
                // Parses in the default time zone and locale.
                return new SimpleDateFormat(format).parse(date);
            } catch (ParseException e) {
                // falls through to now
            }
        }
        return new Date();
    }

    public Date toDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds and other fields, so equal fields always give the same
        // Date.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    /**
     * The date formatted with the SimpleDateFormat pattern format.
     */
    public String getStringDate(String format) {
        return new SimpleDateFormat(format).format(toDate());
    }

    /**
     * The date as the number yyyymmdd, e.g. 20240305 for 5 March 2024.
     */
    public int getYMD() {
        return year * 10000 + month * 100 + day;
    }
}
