/*
 * Static date and time helpers built on Calendar, android.text.format.Time and the device's
 * default time zone. Day boundaries and time of day come from offset arithmetic on epoch
 * milliseconds. Other helpers compute a calendar year/month/day gap between two instants. Chinese
 * display strings are built for a full date, a separator-joined date, a relative time in minutes
 * or hours, and a date that names fixed-date holidays.
 */
package cn.cydevex.util;

import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * 86400000 ms; the offset arithmetic below treats every day as exactly this long.
     */
    private static final long kDayMillis = 1000 * 60 * 60 * 24;

    /**
     * Read once when the class loads, so a later change of the device zone is not seen by
     * dayBeginningOf, millisOfDay or isSameDay.
     */
    public static final TimeZone sDefaultTimeZone = TimeZone.getDefault();

    // 两个时间点之间的日期间隔(year、month、day)
    public static class DateInterval {
        public int _day;
        public int _month;
        public int _year;
    }
    /**
     * When time1 is after time2 the arguments are swapped through recursion, so the interval is
     * never negative. Days are borrowed as in subtraction by hand: Jan 20 to Mar 5 of a non-leap
     * year has 5 < 20, so February's 28 days minus 20 leave 8. That gives day = 5 + 8 = 13, and
     * one month is taken from March, ending at 1 month 13 days.
     */
    public static DateInterval dateIntervalBetween(long time1, long time2) {
        DateInterval di;
        if (time1 > time2) {
            di = dateIntervalBetween(time2, time1);
        }
        else {
            di = new DateInterval();
            Time t1 = new Time();
            t1.set(time1);
            Time t2 = new Time();
            t2.set(time2);
            if (t2.monthDay >= t1.monthDay) {
                di._day = t2.monthDay - t1.monthDay;
            }
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time2);
                // When time2 falls on its month's last day no borrow happens and _day stays 0, so
                // Jan 31 to Feb 28 (non-leap) counts as exactly one month.
                if (t2.monthDay < cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    cal.add(Calendar.MONTH, -1);
                    int diff = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - t1.monthDay;
                    // If time1's day is at or past the end of the previous month (Jan 30 to Mar 5
                    // gives 28 - 30 < 0), only time2's day is counted, here 5.
                    di._day = diff > 0 ? t2.monthDay + diff : t2.monthDay;
                    --t2.month;
                }
            }
            di._month = t2.month - t1.month;
            di._year = t2.year - t1.year;
            // A negative month borrows a year: November of one year to February of the next gives
            // 1 - 10 = -9, so 3 months and 0 years.
            if (di._month < 0) {
                di._month += 12;
                --di._year;
            }
        }
        return di;
    }

    // 获取某一时间点所在天的零点
    public static long dayBeginningOf(long time) {
        // Only the standard offset is used, without daylight saving. With +8h (28800000), the
        // instant is shifted to local time, cut down to a whole day and shifted back to the UTC
        // instant of local midnight.
        int offset = sDefaultTimeZone.getRawOffset();
        return (offset + time) / kDayMillis * kDayMillis - offset;
    }

    // 获取一天中某一时间点距离零点的时间差(50400000->14:00:00)
    public static int millisOfDay(long time) {
        int offset = sDefaultTimeZone.getRawOffset();
        // With +8h, 21600000 becomes (21600000 + 28800000) % 86400000 = 50400000. A negative sum
        // (-5h and 3600000) gets a day added back, giving 72000000.
        long val = ((time % kDayMillis + offset) % kDayMillis + kDayMillis) % kDayMillis;
        return (int)val;
    }

    public static boolean isSameDay(long time1, long time2) {
        // Two instants share a day when they map to the same local midnight under the same fixed
        // offset.
        return dayBeginningOf(time1) == dayBeginningOf(time2);
    }

    /**
     *
     * @param c  (Calendar c = Calendar.getInstance();)
     */
    public static String formateDate(Calendar c) {
        int year = c.get(Calendar.YEAR); // 获取年份
        int month = c.get(Calendar.MONTH);// 获取月份
        int day = c.get(Calendar.DAY_OF_MONTH);// 获取月份的日期号码
        // Calendar months count from 0, hence the + 1; parts are not zero-padded, giving e.g.
        // 2006年4月12日.
        return year + "年" + (month + 1) + "月" + day + "日";
    }

    /** 获取日期字符串(2006/4/12)
     *
     * @param t timeMillis
     */
    public static String getDateStr(long t, String splitStr) {
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH) + 1;
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        // Parts are not zero-padded, and splitStr goes between each pair of parts.
        sb.append(year).append(splitStr).append(month).append(splitStr).append(day);
        return sb.toString();
    }

    private static long oneHourMillis = 60 * 60 * 1000;
    /**
     * Dates from an earlier year or an earlier day show a date. Today's times show minutes under
     * one hour, otherwise whole hours.
     */
    public static String getDateXCFormat(long mills) {
        StringBuilder sb = new StringBuilder();
        Date date = new Date();
        DateFormat df;
        date.setTime(mills);
        long curTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curTime);
        int curYear = cal.get(Calendar.YEAR);
        int curDOY = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(mills);
        int year = cal.get(Calendar.YEAR);
        int doy = cal.get(Calendar.DAY_OF_YEAR);

        // The year is compared first, then the day of year within the current year, so yesterday
        // at any hour shows a date rather than hours ago.
        if (year < curYear) {
            df = new SimpleDateFormat("yy-MM-dd HH:mm");
            sb.append(df.format(date));
        } else if (doy < curDOY) {
            df = new SimpleDateFormat("MM-dd HH:mm");
            sb.append(df.format(date));
        } else if (curTime - mills < oneHourMillis) {
            long disMinute = (curTime - mills) / 1000 / 60;
            // Integer division truncates, so anything under a minute would read 0; it is raised to
            // 1, and 90 seconds also gives 1分钟前.
            if(disMinute==0)disMinute=1;
            sb.append(disMinute).append("分钟前");
        } else {
            // Truncates too: 2 h 59 min gives 2小时前.
            long disHour = (curTime - mills) / oneHourMillis;
            sb.append(disHour).append("小时前");
        }
        return sb.toString();
    }

    public static String getDateAndHolidayStr(long mills) {
        StringBuilder sb = new StringBuilder();
        long curTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curTime);
        int curYear = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(mills);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The year is added only for a year other than the current one, e.g. 2019年国庆节 for 1 Oct
        // 2019 seen in a later year.
        if (curYear != year) {
            sb.append(year).append("年");
        }

        // Each holiday is a fixed month and day and replaces the month-day text; any other date
        // reads like 3月8日.
        if (day == 1 && month == 1) {
            sb.append("元旦");
        } else if (day == 1 && month == 5) {
            sb.append("劳动节");
        } else if (day == 1 && month == 6) {
            sb.append("儿童节");
        } else if (day == 1 && month == 10) {
            sb.append("国庆节");
        } else if (day == 25 && month == 12) {
            sb.append("圣诞节");
        } else {
            sb.append(month).append("月").append(day).append("日");
        }

        return sb.toString();
    }

}
