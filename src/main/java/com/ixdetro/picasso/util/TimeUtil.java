/*
 * Turns timestamps given as strings of epoch seconds into expiry checks and user-facing date text.
 * Each public method parses with Double.parseDouble, casts to long and then multiplies by 1000 to
 * get milliseconds. On a parse failure isExpired returns true and the text methods return an empty
 * string. createTime picks a form by age: the now string under ten seconds, seconds or minutes ago
 * up to an hour, then clock time, yesterday, or a date with or without the year. SimpleDateFormat
 * uses the default locale and time zone.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private static final String tag = "TimeUtil";

    private static final long MIN = 60 * 1000;
    private static final long HOUR = 60 * MIN;
    private static final long DAY = 24 * HOUR;
    private static final long SEC = 1000;
    private static final long TEN_SEC = 10 * SEC;

    /**
     * Empty or unparseable input counts as expired.
     */
    public static boolean isExpired(String sec) {
        LogUtil.i(tag, "sec = " + sec);
        if (TextUtils.isEmpty(sec)) return true;
        try {
            // The cast applies before the multiplication, so the fraction is dropped: "100.7"
            // becomes 100000 ms.
            return (long) Double.parseDouble(sec) * 1000 < System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static String createTimeFormat(String format, String utcTimeSec) {
        try {
            return formatDateTimeFormat(format, (long) Double.parseDouble(utcTimeSec) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String createTimeMMDDYY(Context context, String utcTimeSec) {
        if (context == null) return "";
        try {
            return formatDateTimeMMDDYY((long) Double.parseDouble(utcTimeSec) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The current year is read before setTime replaces the calendar's time; the year is left out
     * of the pattern when the date falls in the current year.
     */
    private static String formatDateTimeMMDDYY(long time) throws Exception {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.setTime(new Date(time));
        int dateYear = cal.get(Calendar.YEAR);
        String format = year == dateYear ? "MM月dd日" : "yyyy年MM月dd日";
        return formatDateTimeFormat(format, time);
    }

    private static String formatDateTimeFormat(String format, long time) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(cal.getTime());
    }

    /**
     * The value is treated as seconds like in the other methods: 50 hours ago gives 50 hours and 2
     * days, shown as "2天前", and 5 hours ago gives "5小时前". Anything under an hour shows "0小时前".
     * Errors as well as exceptions are caught, leaving the empty string.
     */
    public static String timeBeforeNow(String utcTimeMillionSec) {
        String timeInfoShow = "";
        try {
            long millionSec = (long) Double.parseDouble(utcTimeMillionSec) * 1000;
            long diff = System.currentTimeMillis() - millionSec;
            int hours = (int) Math.floor((diff / HOUR));
            int days = (int) Math.floor(hours / 24.0);
            int leftHour = hours % 24;
            if (days > 0)
                timeInfoShow = days + "天前";
            else
                timeInfoShow = leftHour + "小时前";
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.Error error) {
            error.printStackTrace();
        }
        return timeInfoShow;
    }

    public static String createTime(Context context, String utcTimeSec) {
        if (context == null) return "";
        String time = "";
        try {
            time = createTime(context, (long) Double.parseDouble(utcTimeSec) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The thresholds are exclusive: exactly 10 s shows the now string, 45 s shows 45 with SEC_AGO,
     * and exactly one hour still shows 60 with MIN_AGO, because diff - HOUR is 0 and not above it.
     */
    private static String createTime(Context context, long createTime) throws Exception {
        String time = "";
        long diff = System.currentTimeMillis() - createTime;
        if ((diff - HOUR) > 0) {
            time = formatDateTime(context, diff, createTime);
        } else if ((diff - MIN) > 0) {
            time = createTime(context, diff, MIN, R.string.MIN_AGO);
        } else if (diff > TEN_SEC) {
            time = createTime(context, diff, SEC, R.string.SEC_AGO);
        } else {
            time = createString(context, R.string.NOW);
        }
        return time;
    }

    /**
     * Whole units come from integer division, and the number is prefixed to the resource text;
     * e.g. diff 150000 with mill MIN gives 2 followed by the MIN_AGO string.
     */
    private static String createTime(Context context, long diff, long mill, int resId) {
        return ((int) Math.floor((diff / (mill))) + createString(context, resId));
    }

    private static String createString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    private static String formatDateTime(Context context, long diff, long time) throws Exception {
        String formatString = "";
        Calendar cNow = Calendar.getInstance();
        int nowYear = cNow.get(Calendar.YEAR);
        // The time since midnight. At 15:40 the value is 15 h 40 min: a time 10 h ago gives
        // 5 h 40 min and shows "HH:mm", while a time 20 h ago gives -4 h 20 min and shows yesterday.
        long nowDayLength = cNow.get(Calendar.HOUR_OF_DAY) * HOUR + cNow.get(Calendar.MINUTE) * MIN
                + cNow.get(Calendar.SECOND) * SEC;

        // cNow is reused: the current year and the time since midnight were read above, before its
        // time is switched to the target.
        cNow.setTime(new Date(time));
        long diffByDay = nowDayLength - diff;
        if (diffByDay > 0) {
            formatString = "HH:mm";
        } else if (-diffByDay < DAY) {
            formatString = createString(context, R.string.yesterday) + " HH:mm";
        } else {
            int year = cNow.get(Calendar.YEAR);
            formatString = (nowYear == year ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(cNow.getTime());
    }
}
