package com.norteto.plates;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The days of the week of a category rule as a 7-bit mask: Monday is bit 0 (1), Tuesday bit 1
 * (2), and so on to Sunday bit 6 (64); 127 is every day.
 */
public final class WeekDays {

	private final int days;

	public WeekDays(int days) {
		this.days = days;
	}

	public WeekDays(boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday,
			boolean saturday, boolean sunday) {
		final boolean[] flags = { monday, tuesday, wednesday, thursday, friday, saturday, sunday };
		int mask = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				mask |= 1 << i;
			}
		}
		this.days = mask;
	}

	public int getDays() {
		return days;
	}

	public boolean getMonday() {
		return isSet(0);
	}

	public boolean getTuesday() {
		return isSet(1);
	}

	public boolean getWednesday() {
		return isSet(2);
	}

	public boolean getThursday() {
		return isSet(3);
	}

	public boolean getFriday() {
		return isSet(4);
	}

	public boolean getSaturday() {
		return isSet(5);
	}

	public boolean getSunday() {
		return isSet(6);
	}

	/**
	 * Whether the day of the week of tstamp, in the given time zone, is one of these days.
	 */
	public boolean matches(long tstamp, String timeZoneId) {
		final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		cal.setTimeInMillis(tstamp);
		// Calendar counts from Sunday = 1; the mask from Monday = bit 0.
		return isSet((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
	}

	private boolean isSet(int bit) {
		return (days & (1 << bit)) != 0;
	}
}
