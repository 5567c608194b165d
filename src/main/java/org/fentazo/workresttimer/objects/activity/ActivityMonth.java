/*
 * Identifies a month by year and a zero-based Calendar month. Equality and hashing use both
 * fields, and ordering uses the first day of the month. getDays expands the month into one
 * midnight ActivityDate per day. toString builds a short localized month name plus the year from
 * App context strings, and toStringExtended returns the same text.
 */
package org.fentazo.workresttimer.objects.activity;

import java.util.ArrayList;
import java.util.Calendar;

import org.fentazo.workresttimer.App;
import org.fentazo.workresttimer.R;

/** Stores info about activity month. */
public class ActivityMonth extends ActivityPeriod implements Comparable<ActivityMonth> {
    private int year;
    /**
     * Holds a Calendar month constant, so 0 is January and 11 is December. Any other value makes
     * toString throw IllegalStateException.
     */
    private int month;

    public ActivityMonth(final int year, final int month) {
        this.year = year;
        this.month = month;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ActivityMonth that = (ActivityMonth) o;

        if (year != that.year) return false;
        return month == that.month;
    }

    public ArrayList<ActivityDate> getDays() {
        ArrayList<ActivityDate> daysList = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time and milliseconds before the date is set, so every day
        // built below starts from a clean midnight.
        calendar.clear();
        calendar.set(year, month, 1);

        // getActualMaximum gives the length of this month. For example, February of a leap year
        // gives 29 entries, built as days 1 to 29 through i+1.
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++){
            calendar.set(Calendar.DAY_OF_MONTH, i+1);
            daysList.add(new ActivityDate(calendar.getTime()));
        }

        return daysList;
    }

    public ActivityDate getFirstActivityDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar is lenient by default, so a month value of 12 rolls over into January of the
        // next year here. compareTo therefore still orders such values, although toString throws
        // for them.
        calendar.set(year, month, 1);
        return new ActivityDate(calendar.getTime());
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        // Combines both fields that equals compares, so equal months always hash alike.
        int result = year;
        result = 31 * result + month;
        return result;
    }

    @Override
    public String toString(){
        String monthString;
        // Needs App.getContext to return a usable context, because every branch reads a string
        // resource.
        switch (month){
            case Calendar.JANUARY:
                monthString = App.getContext().getString(R.string.short_month_january);
                break;
            case Calendar.FEBRUARY:
                monthString = App.getContext().getString(R.string.short_month_february);
                break;
            case Calendar.MARCH:
                monthString = App.getContext().getString(R.string.short_month_march);
                break;
            case Calendar.APRIL:
                monthString = App.getContext().getString(R.string.short_month_april);
                break;
            case Calendar.MAY:
                monthString = App.getContext().getString(R.string.short_month_may);
                break;
            case Calendar.JUNE:
                monthString = App.getContext().getString(R.string.short_month_june);
                break;
            case Calendar.JULY:
                monthString = App.getContext().getString(R.string.short_month_july);
                break;
            case Calendar.AUGUST:
                monthString = App.getContext().getString(R.string.short_month_august);
                break;
            case Calendar.SEPTEMBER:
                monthString = App.getContext().getString(R.string.short_month_september);
                break;
            case Calendar.OCTOBER:
                monthString = App.getContext().getString(R.string.short_month_october);
                break;
            case Calendar.NOVEMBER:
                monthString = App.getContext().getString(R.string.short_month_november);
                break;
            case Calendar.DECEMBER:
                monthString = App.getContext().getString(R.string.short_month_december);
                break;
            default:
                throw new IllegalStateException("Wrong month state: " + month);
        }

        return monthString + " " + year;
    }

    @Override
    public String toStringExtended() {
        return toString();
    }

    @Override
    public int compareTo(final ActivityMonth o) {
        // Compares the midnight of the first day of each month. Every call builds four
        // ActivityDate objects.
        if (getFirstActivityDate().instance().before(o.getFirstActivityDate().instance())){
            return -1;
        } else if (getFirstActivityDate().instance().after(o.getFirstActivityDate().instance())){
            return 1;
        } else {
            return 0;
        }
    }
}
