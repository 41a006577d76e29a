/*
 * Stand-in for the DIF framework's StringUtils: null-safe string helpers.
 */
package pt.bratevex.utils.common;

/**
 * Null-safe string helpers
 */
public class StringUtils {

	/**
	 * @return the value, or the given default when the value is null
	 */
	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * @return true when the value is null or has no characters
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * @return true when the value has at least one character
	 */
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * @return true when the value is null, empty or only white space
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * @return true when the value has at least one character that is not white space
	 */
	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/**
	 * @return true when both values are null or equal
	 */
	public static boolean equals(String value1, String value2) {
		return value1 == null ? value2 == null : value1.equals(value2);
	}

	/**
	 * @return true when both values are null or equal ignoring case
	 */
	public static boolean equalsIgnoreCase(String value1, String value2) {
		return value1 == null ? value2 == null : value1.equalsIgnoreCase(value2);
	}

	/**
	 * @return the last length characters of the value (the whole value when shorter), or null
	 */
	public static String right(String value, int length) {
		if (value == null || value.length() <= length)
			return value;

		return value.substring(value.length() - length);
	}

	/**
	 * @return the object's toString(), or null for a null object
	 */
	public static String toStringOrNull(Object object) {
		return object == null ? null : object.toString();
	}

	/**
	 * Pads the value on the left with the fill text up to the given length. Longer values are
	 * kept whole; null is taken as empty.
	 */
	public static String fillStringLeft(String value, int length, String fill) {
		String text = nvl(value, "");

		if (text.length() >= length || isEmpty(fill))
			return text;

		StringBuilder padding = new StringBuilder();

		while (padding.length() < length - text.length())
			padding.append(fill);

		return padding.substring(0, length - text.length()) + text;
	}
}
