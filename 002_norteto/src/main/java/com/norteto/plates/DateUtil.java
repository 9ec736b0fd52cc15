package com.norteto.plates;

import java.text.DateFormat;
import java.util.Date;

public final class DateUtil {

	/**
	 * A time of 0 or less (no date, such as a permission without end) gives an empty string.
	 */
	public static String getFormattedString(long millis, DateFormat format) {
		return millis > 0 ? getFormattedString(new Date(millis), format) : "";
	}

	/**
	 * The format is shared by the servlets, and DateFormat is not thread-safe.
	 */
	public static String getFormattedString(Date date, DateFormat format) {
		if (date == null) {
			return "";
		}
		synchronized (format) {
			return format.format(date);
		}
	}

	private DateUtil() {
	}
}
