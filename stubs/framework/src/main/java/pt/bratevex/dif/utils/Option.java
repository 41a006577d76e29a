/*
 * Stand-in for the DIF framework's Option: one choice of a select list, its key and its shown text.
 */
package pt.bratevex.dif.utils;

/**
 * One choice of a select list
 *
 * @param <T> the key's type
 */
public class Option<T> {

	private final T key;

	private final String value;

	/**
	 * @param key the key sent when the choice is picked
	 * @param value the text shown
	 */
	public Option(T key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the key sent when the choice is picked
	 */
	public T getKey() {
		return key;
	}

	/**
	 * @return the text shown
	 */
	public String getValue() {
		return value;
	}
}
