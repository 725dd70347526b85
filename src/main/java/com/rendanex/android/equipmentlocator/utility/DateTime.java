/*
 * Wraps one Calendar in the device's default time zone, made from the current time, from a Date or
 * from separate fields, and reads each field back. The month goes in and comes out zero-based: 0
 * is January and 11 is December.
 */
package com.rendanex.android.equipmentlocator.utility;

import java.util.Calendar;
import java.util.Date;

/**
 * A point in time in the device's time zone. The month is zero-based, as DatePicker gives it.
 */
public class DateTime {

    private final Calendar calendar = Calendar.getInstance();

    public DateTime() {
    }

    public DateTime(Date date) {
        calendar.setTime(date);
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second) {
        // clear() also zeroes the milliseconds, which set() leaves alone, so two objects made from
        // the same fields give equal Dates. Calendar is lenient by default, so out-of-range fields
        // roll over: month 12 gives January of the next year.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Ranges from 0 to 11, not 1 to 12.
     */
    public int getMonthOfYear() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinuteOfHour() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecondOfMinute() {
        return calendar.get(Calendar.SECOND);
    }
}
