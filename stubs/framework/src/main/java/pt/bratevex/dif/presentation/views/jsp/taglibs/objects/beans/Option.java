/*
 * Stand-in for the DIF framework's Option bean: a key and its label, for the tags' option lists.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * An option of a list
 *
 * @param <K> the key's type
 */
public class Option<K> {

	private final K key;
	private final String value;

	/**
	 * @param key   the option's key
	 * @param value the option's label
	 */
	public Option(K key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the option's key
	 */
	public K getKey() {
		return key;
	}

	/**
	 * @return the option's label
	 */
	public String getValue() {
		return value;
	}
}
