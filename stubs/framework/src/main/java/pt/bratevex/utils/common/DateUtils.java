/*
 * Stand-in for the DIF framework's DateUtils: converts dates to and from the framework's text
 * forms (dates as dd-MM-yyyy).
 */
package pt.bratevex.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and text conversions. Dates are written dd-MM-yyyy, date and time dd-MM-yyyy HH:mm:ss.
 */
public class DateUtils {

	/** The date pattern */
	public static final String SIMPLE_DATE_PATTERN = "dd-MM-yyyy";

	/** The date and time pattern */
	public static final String SIMPLE_DATE_TIME_PATTERN = "dd-MM-yyyy HH:mm:ss";

	/**
	 * @return the date as dd-MM-yyyy, or null for a null date
	 */
	public static String simpleDateToString(Date date) {
		return format(date, SIMPLE_DATE_PATTERN);
	}

	/**
	 * @return the date and time as dd-MM-yyyy HH:mm:ss, or null for a null date
	 */
	public static String simpleDateTimeToString(Date date) {
		return format(date, SIMPLE_DATE_TIME_PATTERN);
	}

	/**
	 * @return the date as dd-MM-yyyy, or null for a null date
	 */
	public static String dateToString(Date date) {
		return simpleDateToString(date);
	}

	/**
	 * Reads a dd-MM-yyyy date
	 *
	 * @return the date, or null for a null or blank text
	 * @throws ParseException when the text is not a valid dd-MM-yyyy date
	 */
	public static Date stringToSimpleDate(String date) throws ParseException {
		if (StringUtils.isBlank(date))
			return null;

		SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
		format.setLenient(false);

		return format.parse(date.trim());
	}

	private static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
