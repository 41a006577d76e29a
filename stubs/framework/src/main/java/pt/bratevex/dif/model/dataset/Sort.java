/*
 * Stand-in for the DIF dataset sort.
 */
package pt.bratevex.dif.model.dataset;

/**
 * A sort on an attribute
 */
public class Sort {

	private final SortMode mode;
	private final String attribute;

	public Sort(SortMode mode, String attribute) {
		this.mode = mode;
		this.attribute = attribute;
	}

	public SortMode getMode() {
		return mode;
	}

	public String getAttribute() {
		return attribute;
	}
}
