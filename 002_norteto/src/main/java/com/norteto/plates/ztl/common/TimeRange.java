package com.norteto.plates.ztl.common;

import java.sql.Time;
import java.util.concurrent.TimeUnit;

/**
 * A range of the time of day, from included to excluded. The time of day of a timestamp is read
 * in UTC, as CategoryRule reads its day of the week.
 */
public final class TimeRange {

    public static final Time H0 = Time.valueOf("00:00:00");

    /**
     * The end of the day. A TIME of 24:00:00 would print and be stored as 00:00:00, so the end of
     * the day is written as 23:59:59 and read back as the whole last second up to midnight.
     */
    public static final Time H24 = Time.valueOf("23:59:59");

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final long from;
    private final long to;

    public TimeRange(Time from, Time to) {
        this.from = millisOfDay(from);
        this.to = H24.toString().equals(to.toString()) ? DAY : millisOfDay(to);
    }

    /**
     * A range whose end comes before its start goes over midnight (22:00 to 06:00).
     */
    public boolean matches(long tstamp) {
        final long t = Math.floorMod(tstamp, DAY);
        return from <= to ? from <= t && t < to : from <= t || t < to;
    }

    private static long millisOfDay(Time time) {
        return TimeUnit.SECONDS.toMillis(time.toLocalTime().toSecondOfDay());
    }
}
