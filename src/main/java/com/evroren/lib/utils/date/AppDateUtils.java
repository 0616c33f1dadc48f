/*
 * Date helpers using the default calendar, locale and time zone: one compares two millisecond
 * timestamps by calendar day, the other turns a birth date into whole years of age.
 */
package com.evroren.lib.utils.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间处理类
 */
public class AppDateUtils {

    /**
     * 比较时间是否相同 （精确到天）
     */
    public static boolean hasSameDate(long startTime, long endTime){
        // Both instants are formatted as year-month-day strings, so two times on the same local
        // day compare equal whatever their hour.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String strStart = simpleDateFormat.format(startTime);
        String strEnd = simpleDateFormat.format(endTime);
        return strStart.equals(strEnd);
    }

    /**
     * 根据生日算年龄.
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return 年龄
     */
    public static int getAge(int year, int month, int day) {
        Calendar calBirth = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        // Month is passed straight to Calendar, so it is zero-based (0 is January). If the current
        // month is 3 and the birth month is 5, the year difference is reduced by one.
        calBirth.set(year, month, day);
        int age = calNow.get(Calendar.YEAR) - calBirth.get(Calendar.YEAR);
        // 今年的生日还没到则减一岁
        if (calNow.get(Calendar.MONTH) < calBirth.get(Calendar.MONTH)
                || (calNow.get(Calendar.MONTH) == calBirth.get(Calendar.MONTH)
                && calNow.get(Calendar.DAY_OF_MONTH) < calBirth.get(Calendar.DAY_OF_MONTH))) {
            age = age - 1;
        }
        return age;
    }

}
