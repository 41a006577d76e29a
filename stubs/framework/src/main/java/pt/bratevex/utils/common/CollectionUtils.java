/*
 * Stand-in for the DIF framework's CollectionUtils: turns collections into the framework's text
 * forms.
 */
package pt.bratevex.utils.common;

import java.util.Set;

/**
 * Collection helpers
 */
public class CollectionUtils {

	/**
	 * @return the items joined by commas with no spaces ("a,b,c"), as the IN filters take them;
	 *         empty for a null or empty set
	 */
	public static String setToCommaSeparatedString(Set<?> set) {
		StringBuilder result = new StringBuilder();

		if (set != null) {
			for (Object item: set) {
				if (result.length() > 0)
					result.append(",");
				result.append(item);
			}
		}

		return result.toString();
	}
}
