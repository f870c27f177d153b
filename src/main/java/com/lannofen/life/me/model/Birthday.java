package com.lannofen.life.me.model;

import com.lannofen.life.util.TaskUtils;

import java.io.Serializable;
import java.util.Calendar;

public class Birthday implements Serializable {

    private int year = 1990;
    private int month = 1;
    private int day = 1;

    public Birthday() {
        this(1990, 1, 1);
    }

    public Birthday(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Expects text shaped like "yyyy-MM-dd": the year comes from characters 0 to 3, the month from
     * 5 to 6 and the day from 8 onward. Text of 7 characters or fewer keeps the 1990-01-01
     * default. Text must not be null.
     */
    public static Birthday parse(String text) {
        Birthday birthday = new Birthday();
        if (text.length() > 7) {
            birthday.year = TaskUtils.toInt(text.substring(0, 4));
            int month = TaskUtils.toInt(text.substring(5, 7));
            birthday.month = month >= 0 ? month : 0;
            birthday.day = TaskUtils.toInt(text.substring(8));
        }

        return birthday;
    }

    public int getYear() {
        return year;
    }

    /**
     * Only 0 to 9 get a leading zero, so 3 becomes "03" while 12 and -1 are left as they are.
     */
    protected String pad(int value) {
        return value > -1 && value < 10 ? "0" + value : "" + value;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String toDateString() {
        return year + "-" + pad(month) + "-" + pad(day);
    }

    /**
     * @return age in years
     */
    public int getAge() {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare with the 1 to 12 month kept here.
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        // actually month here is between 1 and 12
        // Whole years up to last year's birthday; this year's counts below once reached.
        int diff = currentYear - year - 1;
        // A birth year in the future gives 0. Otherwise one is added once this year's birth month
        // and day are reached. For example, a year difference of 20 on or after the birth day in
        // the birth month gives 20, and 19 before it.
        if (diff < 0) {
            diff = 0;
        } else if (currentMonth > month) {
            diff += 1;
        } else if (currentMonth == this.month) {
            // that's the month we are still not complete a year unless the
            // day has passed.
            if (currentDay >= this.day) {
                // we've finished a year
                diff += 1;
            }
        }

        return diff;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Birthday birthday = (Birthday) o;

        if (year != birthday.year) return false;
        if (month != birthday.month) return false;
        return day == birthday.day;
    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + day;
        return result;
    }

    @Override
    public String toString() {
        return "Birthday{" +
                "year=" + year +
                ", month=" + month +
                ", date=" + day +
                '}';
    }
}
