/*
 * Static helpers that turn epoch-millisecond values into formatted strings, day and month
 * boundaries, and calendar differences, and that parse two fixed string layouts back into
 * milliseconds. Every calendar method builds a fresh Calendar from Calendar.getInstance(), so
 * results follow the device's default time zone, and no state is shared between calls. The pattern
 * constants are SimpleDateFormat patterns for formatTime. The parsing helpers share isTextEmpty,
 * so blank or "null" text is treated as missing instead of reaching the parser.
 */
package com.garvilix.delta.workbench.util;

import android.text.TextUtils;

import com.garvilix.delta.workbench.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * YMD_HMSS adds milliseconds to YMD_HMS; YMD_HM uses dots rather than dashes, which formatTime
     * callers must match when the text is later parsed.
     */
    public final static String          YMD_HMSS                              = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String          YMD_HMS                              = "yyyy-MM-dd HH:mm:ss";
    public static final String          MD_HMS                                = "MM-dd HH:mm:ss";
    public final static String          MD_HM                                 = "MM-dd HH:mm";
    public final static String          YMD_HM                                = "yyyy.MM.dd HH:mm";
    public final static String          YMD                                   = "yyyy-MM-dd";
    /**
     * One day as exactly 86,400,000 ms; getDaysSpace divides by it, so a day is always counted as
     * 24 elapsed hours rather than a calendar date change.
     */
    public final static long DAYINMILLIS                  = 24 * 60 * 60 * 1000L;
    /**
     * A 24-hour clock pattern and a slash-separated date pattern.
     */
    public static final String          TIME_FORMAT_FOR_EXPRESS               = "HH:mm";
    public static final String          DATE_FORMAT_FOR_EXPRESS               = "yyyy/MM/dd";

    /**
     * The threshold of 100,000,000,000 ms falls early in 1973, so a real millisecond clock is
     * always above it and the multiplication only applies to a reading that is far too small.
     */
    public static long currentTimeMillis() {
        long now = System.currentTimeMillis();
        //数值过小时视为秒，换算成毫秒
        if (now < 100000000000L) {
            return now * 1000L;
        }

        return now;
    }

    /**
     * Mirrors currentTimeMillis: a millisecond reading above the threshold is divided by 1000, so
     * 12,345,678,901,234 becomes 12,345,678,901.
     */
    public static long currentTimeSeconds() {
        long now = System.currentTimeMillis();
        //数值较大时视为毫秒，换算成秒
        if (now > 100000000000L) {
            return now / 1000L;
        }

        return now;
    }

    /**
     * Zero-pads both values to two digits, so 9 and 5 give "09:05"; the comma flag only adds
     * grouping separators once a value reaches four digits.
     */
    public static String getTimeFormat(int hour, int minute) {
        return String.format("%1$,02d:%2$,02d", hour, minute);
    }

    /**
     * Same two-digit padding with 分 and 秒 suffixes, so 3 and 7 give "03分07秒".
     */
    public static String getTimeFormatStyleMs(int min, int ms) {
        return String.format("%1$,02d分%2$,02d秒", min, ms);
    }

    /**
     * 将时间格式化为字符串
     *
     * @param time   时间-毫秒
     * @param format 时间显示格式
     * @return
     */
    public static String formatTime(long time, String format) {
        // A null or empty pattern throws before any formatting. A negative time returns the
        // placeholder "未知" instead of a pre-1970 date. Each call creates its own SimpleDateFormat,
        // so no formatter is shared between threads.
        if (TextUtils.isEmpty(format)) {
            throw new NullPointerException("ERROR: format can not be NULL");
        }
        if (time < 0) {
            return "未知";
        }
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 格式化当前时间
     *
     * @param format
     * @return
     */
    public static String formatCurrentTime(String format) {
        // Uses the class's own clock reading, then follows formatTime's rules, including the
        // exception on an empty pattern.
        long time = currentTimeMillis();
        return formatTime(time, format);
    }

    /**
     * 提供一定格式的日期转换成毫秒
     *
     * @param dateTime
     * @return
     */
    public static long converDateToMillisecond(String dateTime) {
        // Blank text and the literal "null" both give 0 without attempting a parse.
        if (isTextEmpty(dateTime)) {
            return 0l;
        }
        // Only "yyyy-MM-dd HH:mm:ss" input parses. On failure the stack trace is printed and 0 is
        // returned, so callers cannot tell a failure from a parsed epoch zero.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        long longTime = 0l;
        try {
            Date date = df.parse(dateTime);
            longTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * 判断字符串是否为空
     *
     * @param text
     * @return
     */
    private static boolean isTextEmpty(String text) {
        // The match ignores case, so "NULL" or "Null" also count as empty.
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text);
    }

    /**
     * 获取2个时间之间的日期差
     *
     * @param begin
     * @param end
     * @return
     */
    public static int getDays(long begin, long end) {
        // A reversed range returns 0 instead of a negative count. Calendar dates are compared, not
        // elapsed hours, so 23:00 to 01:00 on the next day gives 1.
        if (begin > end) {
            return 0;
        }
        Calendar 筛选开始时间 = Calendar.getInstance();
        筛选开始时间.setTimeInMillis(begin);

        Calendar 筛选结束时间 = Calendar.getInstance();
        筛选结束时间.setTimeInMillis(end);

        int 开始年 = 筛选开始时间.get(Calendar.YEAR);
        int 结束年 = 筛选结束时间.get(Calendar.YEAR);
        if (开始年 < 结束年) {
            final int 开始时间一年中的第几天 = 筛选开始时间.get(Calendar.DAY_OF_YEAR);
            final int 结束时间一年中的第几天 = 筛选结束时间.get(Calendar.DAY_OF_YEAR);

            int 开始时间所在年份实际总天数 = 筛选开始时间.getActualMaximum(Calendar.DAY_OF_YEAR);

            int 中间年份总天数 = 0;
            // The clone starts in the start year. Each pass moves it to day 1 and then forward one
            // year, and adds that year's 365 or 366 days. For start year Y and end year Y+3, the
            // loop counts Y+1 and Y+2.
            Calendar 中间年份 = (Calendar) 筛选开始时间.clone();
            for (int 年 = 开始年 + 1; 年 < 结束年; 年++) {
                中间年份.set(Calendar.DAY_OF_YEAR, 1);
                中间年份.add(Calendar.YEAR, 1);
                中间年份总天数 += 中间年份.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            // Days left in the start year plus the days of any full years in between plus the
            // end's day of year. For example, day 360 of a 365-day year to day 5 of the next year
            // gives 365 + 5 - 360 = 10.
            return 开始时间所在年份实际总天数 + 中间年份总天数 + 结束时间一年中的第几天 - 开始时间一年中的第几天;
        }
        // Same year: the day-of-year difference, so day 10 to day 45 gives 35.
        final int 开始时间一年中的第几天 = 筛选开始时间.get(Calendar.DAY_OF_YEAR);
        final int 结束时间一年中的第几天 = 筛选结束时间.get(Calendar.DAY_OF_YEAR);
        return 结束时间一年中的第几天 - 开始时间一年中的第几天;
    }


    /**
     * 获取2个时间之间的日期差
     *
     * @param before
     * @param after
     * @return
     */
    public static int getDaysSpace(long before, long after) {
        // Taking the absolute value makes argument order irrelevant; the division truncates, so 36
        // hours apart gives 1.
        long space = after - before;
        space = Math.abs(space);
        return (int) (space / DAYINMILLIS);
    }

    /**
     * 计算两个时间戳之间的月份差
     *
     * @param before
     * @param after
     * @return
     */
    public static int getMonthsSpace(long before, long after) {
        // Each timestamp becomes a month index, year*12 + month + 1; the +1 cancels in the
        // difference. The day of month is ignored, so the last day of one month to the first of
        // the next gives 1, in either order.
        Calendar begindate = Calendar.getInstance();
        begindate.setTimeInMillis(before);
        int beforeInt = begindate.get(Calendar.YEAR) * 12 + begindate.get(Calendar.MONTH) + 1;
        Calendar enddate = Calendar.getInstance();
        enddate.setTimeInMillis(after);
        int afterInt = enddate.get(Calendar.YEAR) * 12 + enddate.get(Calendar.MONTH) + 1;
        return Math.abs(beforeInt - afterInt);
    }

    /**
     * 时间戳转换成天和小时，0为天，1为小时
     *
     * @param time
     */
    public static int[] getDayHourFromTimeStamp(long time) {
        // The result is {day of month, hour of day} in local time, so the 15th at 14:30 gives {15,
        // 14}.
        int itemType[] = new int[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        itemType[0] = day;
        itemType[1] = hour;
        return itemType;
    }

    /**
     * 比较两个时间,精确到小时
     *
     * @param begin
     * @param end
     * @return begin>end-->1  ; begin=end-->0 ; begin<end-->-1;
     */
    public static int compareTimeByHour(long begin, long end) {
        // Compares year, then day of year, then hour; minutes are ignored, so 10:05 and 10:55 on
        // the same day compare as 0.
        Calendar calendarBegin = Calendar.getInstance();
        calendarBegin.setTimeInMillis(begin);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(end);
        if (calendarBegin.get(Calendar.YEAR) == calendarEnd.get(Calendar.YEAR)) {//同一年
            if (calendarBegin.get(Calendar.DAY_OF_YEAR) == calendarEnd.get(Calendar.DAY_OF_YEAR)) {//同一天
                if (calendarBegin.get(Calendar.HOUR_OF_DAY) == calendarEnd.get(Calendar.HOUR_OF_DAY)) {//同一小时
                    return 0;
                } else if (calendarBegin.get(Calendar.HOUR_OF_DAY) > calendarEnd.get(Calendar.HOUR_OF_DAY)) {
                    return 1;
                } else if (calendarBegin.get(Calendar.HOUR_OF_DAY) < calendarEnd.get(Calendar.HOUR_OF_DAY)) {
                    return -1;
                }
            } else if (calendarBegin.get(Calendar.DAY_OF_YEAR) > calendarEnd.get(Calendar.DAY_OF_YEAR)) {
                return 1;
            } else if (calendarBegin.get(Calendar.DAY_OF_YEAR) < calendarEnd.get(Calendar.DAY_OF_YEAR)) {
                return -1;
            }
        } else if (calendarBegin.get(Calendar.YEAR) > calendarEnd.get(Calendar.YEAR)) {//比同一年前
            return 1;
        } else if (calendarBegin.get(Calendar.YEAR) < calendarEnd.get(Calendar.YEAR)) {//beginTime 比同一年后
            return -1;
        }
        return 0;
    }

    /*
     * 将beginTime加上offset天，再依次按年、月、日比较endTime，
     * endTime的日期早于beginTime时返回true，否则返回false。
     * @param beginTime 被减数
     * @param endTime 减数
     * @param offset 偏移天数
     */
    public static boolean compareTime(long beginTime, long endTime, int offset) {
        // The offset is applied with Calendar.add, so it may cross month and year ends or be
        // negative. The time of day is ignored. With begin on the 10th and offset 5, an end on the
        // 14th of that month returns true and an end on the 15th returns false.
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(beginTime);
        beginCal.add(Calendar.DATE, offset);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime);
        if ((endCal.get(Calendar.YEAR) < beginCal.get(Calendar.YEAR))
                || (endCal.get(Calendar.YEAR) == beginCal.get(Calendar.YEAR)
                        && endCal.get(Calendar.MONTH) < beginCal.get(Calendar.MONTH))
                || (endCal.get(Calendar.YEAR) == beginCal.get(Calendar.YEAR)
                        && endCal.get(Calendar.MONTH) == beginCal.get(Calendar.MONTH)
                        && endCal.get(Calendar.DATE) < beginCal.get(Calendar.DATE))) {
            return true;
        }

        return false;
    }

    /**
     * 将时间由time去掉分秒，仅保留去年月日时
     *
     * @param time
     * @return
     */
    public static long trimMinute(long time) {
        // Clearing these fields leaves the start of the same local hour, so 14:37:12.500 becomes
        // 14:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    /**
     * 获取当天0时0分0秒的毫秒值
     *
     * @return
     */
    public static long getBeginOfToday() {
        // The first millisecond of the current local day; paired with getEndOfToday it gives an
        // inclusive range for today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 获取当天23时59分59秒的毫秒值
     *
     * @return
     */
    public static long getEndOfToday() {
        // The millisecond is set to 999 so an inclusive range reaches the last instant of the day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * 获取给定毫秒数前一天同一时刻的毫秒值
     *
     * @return
     */
    public static long getDayOfBefore(long beforeTime) {
        // Calendar.add moves by one calendar day and keeps the local clock time, which can differ
        // from subtracting DAYINMILLIS across a daylight-saving change.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beforeTime);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * 获得给定日期的前day天,并设置在0点
     *
     * @param beforeTime
     * @param day
     * @return
     */
    public static long getDayOfBefore(long beforeTime, int day) {
        // The days are subtracted first and the time is zeroed afterwards, giving local midnight
        // of the target date; a negative day moves forward.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beforeTime);
        calendar.add(Calendar.DATE, -day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * 获取给定日期前月份的日期
     *
     * @param onDate
     * @param beforeCount
     * @return
     */
    public static long getMonthBeforeDate(long onDate, int beforeCount) {
        // Month arithmetic clamps the day, so the 31st moved back into a 30-day month lands on the
        // 30th.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(onDate);
        c.add(Calendar.MONTH, -beforeCount);
        return c.getTimeInMillis();
    }

    /**
     * 获取给定日期后月份的日期
     *
     * @param onDate
     * @param afterCount
     * @return
     */
    public static long getMonthAfterDate(long onDate, int afterCount) {
        // The same clamping applies going forward, for example the 31st plus one month into a
        // 30-day month gives the 30th.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(onDate);
        c.add(Calendar.MONTH, afterCount);
        return c.getTimeInMillis();
    }

    /**
     * 获取给定日期的月第一天的0时0分0秒毫秒值
     *
     * @return
     */
    public static long getStartTimeOfMonth(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        //设置为1号,当前日期既为本月第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The time fields are zeroed after the day is set, giving the first millisecond of the
        // month.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取给定日期的月最后一天的23时59分59秒毫秒值
     *
     * @return
     */
    public static long getEndTimeOfMonth(long timestamp) {
        //获取当前月最后一天
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // The actual maximum is 28 to 31 depending on the month and on leap years, so February
        // ends on the 28th or 29th.
        int lastOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取给定日期的23时59分59秒
     *
     * @param timestamp
     * @return
     */
    public static long getEndOfDay(long timestamp) {
        // The last millisecond of the given local day, with the date kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取给定日期的0时0分0秒
     *
     * @param timestamp
     * @return
     */
    public static long getBeginOfDay(long timestamp) {
        // Local midnight of the given day, with the date kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 按年月日格式化
     *
     * @param time
     * @return
     */
    public static String formatTimeToYMD(long time) {
        // Always "yyyy-MM-dd", the same pattern as YMD, with no negative-time check.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);
        return sdf.format(date);
    }

    /**
     * 按年月格式化
     *
     * @param time
     * @return
     */
    public static String formatTimeToYM(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(date);
    }

    /**
     * 按年月中文格式化
     *
     * @param time
     * @return
     */
    public static String formatTimeToChineseYM(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(date);
    }

    /**
     * 计算当前时间距给定格式时间的倒计时(按Constant.MINUTE换算)
     *
     * @param time
     * @return
     */
    public static long getCountdown(String time) {
        // Blank or "null" input returns -1 as a sentinel.
        if (isTextEmpty(time)) {
            return -1L;
        }

        // Only "yyyy.MM.dd HH:mm" text parses. On failure countdown stays 0, so the result becomes
        // the negative of the current time divided by Constant.MINUTE.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        long countdown = 0;
        try {
            Date date = sdf.parse(time);
            countdown = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long now = currentTimeMillis();
        // The millisecond difference is divided by Constant.MINUTE and truncated toward zero; a
        // time already passed gives a negative value.
        return (countdown - now) / Constant.MINUTE;
    }

}
