/*
 * Represents one week as a start and stop date, lists its seven days and orders weeks by start
 * date. Equality and hashing use both dates, while compareTo looks only at start, so two weeks
 * with the same start but different stops compare as 0 yet are not equal.
 */
package org.fentazo.workresttimer.objects.activity;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityWeek extends ActivityPeriod implements Comparable<ActivityWeek> {
	private ActivityDate start;
	private ActivityDate stop;

	public ActivityWeek(ActivityDate start, ActivityDate stop) {
		this.start = start;
		this.stop = stop;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ActivityWeek that = (ActivityWeek) o;

		if (!start.equals(that.start)) return false;
		return stop.equals(that.stop);
	}

	/**
	 * Steps a Calendar forward one day at a time from start, so the list always has seven dates no
	 * matter what stop holds; Calendar.add handles month and year rollover.
	 */
	public ArrayList<ActivityDate> getDays() {
		ArrayList<ActivityDate> days = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start.instance());
		for (int i = 0; i < 7; i++) {
			days.add(new ActivityDate(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	public ActivityDate getStart() {
		return start;
	}

	public ActivityDate getStop() {
		return stop;
	}

	@Override
	public int hashCode() {
		int result = start.hashCode();
		result = 31 * result + stop.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return start.toString() + "-" + stop.toString();
	}

	@Override
	public String toStringExtended() {
		return this.toString();
	}

	@Override
	public int compareTo(ActivityWeek another) {
		if (this.getStart().instance().before(another.getStart().instance()))
			return -1;
		else if (this.getStart().instance().after(another.getStart().instance()))
			return 1;
		else
			return 0;
	}
}
