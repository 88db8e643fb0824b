package kr.co.callalin.mdev.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NXDateUtil {

    /**
     * Rewrites date from fromFmt to toFmt. "" when date does not parse.
     */
    public static String formattedDate(String date, String fromFmt, String toFmt) {
        try {
            // Locale.US keeps digits and month names the same whatever the device language. Both
            // formats use the device time zone, so the time is not shifted.
            Date parsed = new SimpleDateFormat(fromFmt, Locale.US).parse(date);
            return new SimpleDateFormat(toFmt, Locale.US).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Moves date, given in fmt, by hours and returns it in the same format. "" when date does
     * not parse.
     */
    public static String changeHour(String date, String fmt, int hours) {
        // UTC has no daylight saving, so the shift is always exactly the given hours.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat format = new SimpleDateFormat(fmt, Locale.US);
        // Parse, add and format all run in UTC, so no daylight-saving gap changes the result.
        format.setTimeZone(utc);
        try {
            Calendar calendar = Calendar.getInstance(utc);
            calendar.setTime(format.parse(date));
            // For example, 23:00 plus 2 gives 01:00 of the next day. Negative hours move the date
            // back.
            calendar.add(Calendar.HOUR_OF_DAY, hours);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Today's date in fmt.
     */
    public static String getTodayDateString(String fmt) {
        // Uses the device time zone.
        return new SimpleDateFormat(fmt, Locale.US).format(new Date());
    }

    /**
     * The current time in fmt.
     */
    public static String getCurrentTimeFormat(String fmt) {
        return new SimpleDateFormat(fmt, Locale.US).format(new Date());
    }
}
