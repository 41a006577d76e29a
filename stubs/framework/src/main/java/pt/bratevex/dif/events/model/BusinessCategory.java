/*
 * Stand-in for the DIF framework's BusinessCategory: a category of events a publisher declares and
 * subscribers subscribe to.
 */
package pt.bratevex.dif.events.model;

/**
 * A category of business events
 */
public class BusinessCategory {

	private final String id;
	private final String name;

	/**
	 * @param id   the category's ID
	 * @param name the category's name
	 */
	public BusinessCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * @return the category's ID
	 */
	public String getID() {
		return id;
	}

	/**
	 * @return the category's name
	 */
	public String getName() {
		return name;
	}
}
