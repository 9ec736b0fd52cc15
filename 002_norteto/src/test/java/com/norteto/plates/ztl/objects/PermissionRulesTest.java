/*
 * Checks the time and gate rules that permission checks rest on, using plain objects only. These
 * are the WeekDays bit mask, TimeRange bounds, CategoryRule by weekday mask or by exact date, and
 * Permission, which combines a validity period with its category's rules and gates. Fixed
 * instants, with the UTC or system zone named explicitly, keep the results independent of when the
 * tests run.
 */
package com.norteto.plates.ztl.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norteto.plates.WeekDays;
import com.norteto.plates.ztl.common.TimeRange;

import java.sql.Date;
import java.sql.Time;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

/** The rules the permission checks rest on, without a database. */
public class PermissionRulesTest {

	/**
	 * A Monday at 10:00 UTC; the next constant is the Sunday before it, one day earlier.
	 */
	private static final long MONDAY_10 = Instant.parse("2026-12-14T10:00:00Z").toEpochMilli();
	private static final long SUNDAY_10 = Instant.parse("2026-12-13T10:00:00Z").toEpochMilli();
	/**
	 * Bits 1, 2, 4, 8 and 16 add up to 31, the Monday-to-Friday mask that the flags constructor is
	 * checked to produce below.
	 */
	private static final int WORKDAYS = 31;

	@Test
	public void weekDaysMaskFromFlagsAndBack() {
		WeekDays wd = new WeekDays(true, false, false, false, true, false, true);
		// Monday is bit 1, Friday bit 16 and Sunday bit 64, so flags set at the first, fifth and
		// seventh positions give 81.
		assertEquals(1 + 16 + 64, wd.getDays());
		WeekDays back = new WeekDays(wd.getDays());
		assertTrue(back.getMonday() && back.getFriday() && back.getSunday());
		assertFalse(back.getTuesday() || back.getSaturday());
		assertEquals(WORKDAYS, new WeekDays(true, true, true, true, true, false, false).getDays());
		assertTrue(new WeekDays(WORKDAYS).matches(MONDAY_10, "UTC"));
		assertFalse(new WeekDays(WORKDAYS).matches(SUNDAY_10, "UTC"));
	}

	@Test
	public void timeRangeInsideOutsideAndEndOfDay() {
		TimeRange office = new TimeRange(Time.valueOf("08:00:00"), Time.valueOf("12:00:00"));
		assertTrue(office.matches(MONDAY_10));
		// Two hours after 10:00 lands on the end time and must not match, so the end bound is
		// exclusive; one millisecond before the start is also outside.
		assertFalse(office.matches(MONDAY_10 + 2 * 3600000L));
		assertFalse(office.matches(MONDAY_10 - 2 * 3600000L - 1));
		TimeRange allDay = new TimeRange(TimeRange.H0, Time.valueOf(String.valueOf(TimeRange.H24)));
		assertTrue(allDay.matches(Instant.parse("2026-12-14T23:59:59.900Z").toEpochMilli()));
		// Ten hours before MONDAY_10 is midnight UTC, the very start of the day.
		assertTrue(allDay.matches(MONDAY_10 - 10 * 3600000L));
	}

	@Test
	public void categoryRuleWithDaysOrExactDate() {
		CategoryRule workdays = new CategoryRule(1, WORKDAYS, TimeRange.H0, TimeRange.H24, null);
		assertTrue(workdays.matches(MONDAY_10));
		assertFalse(workdays.matches(SUNDAY_10));
		// Noon in the system zone keeps this instant on the rule's date whatever zone the test
		// runs in.
		long sundayNoon = LocalDateTime.of(2026, 12, 13, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// A day mask of 0 leaves the exact date as the only day condition.
		CategoryRule oneSunday = new CategoryRule(2, 0, TimeRange.H0, TimeRange.H24, Date.valueOf("2026-12-13"));
		assertTrue(oneSunday.matches(sundayNoon));
		assertFalse(oneSunday.matches(sundayNoon + 24 * 3600000L));
	}

	@Test
	public void permissionPeriodAndGate() {
		Category cat = new Category(3, "Residenti", 0, 0, "N", 0);
		cat.setRules(new CategoryRuleList());
		// 127 sets all seven day bits and the range spans H0 to H24, so the rule matches any time
		// and only the period and gate decide.
		cat.getRules().add(new CategoryRule(1, 127, TimeRange.H0, TimeRange.H24, null));
		cat.setGates(new CategoryGateList());
		cat.getGates().add(new CategoryGate(7, "Varco nord", (byte) 1, "Ingresso"));

		// Valid from one second before MONDAY_10 with an end of 0, which the check a year later
		// shows is taken as having no end.
		Permission open = new Permission(1, 10, 3, MONDAY_10 - 1000, 0, "admin");
		open.setCategory(cat);
		// Gate 7 with byte 1 is the category's gate; gate 8 is refused.
		assertTrue(open.check(MONDAY_10 + 365L * 24 * 3600000, 7, (byte) 1));
		assertFalse(open.check(MONDAY_10, 8, (byte) 1));

		Permission notYet = new Permission(2, 10, 3, MONDAY_10 + 1000, 0, "admin");
		notYet.setCategory(cat);
		// The period starts one second after the checked instant, so the permission is refused
		// even on a matching gate.
		assertFalse(notYet.check(MONDAY_10, 7, (byte) 1));
		// A period that ends exactly at MONDAY_10 does not match it, so the end is exclusive.
		assertFalse(new Permission(10, 3, MONDAY_10 - 2000, MONDAY_10, "admin").matches(MONDAY_10));
	}
}
