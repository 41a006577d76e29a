/*
 * Stand-in for the DIF framework's IDIFSession: the attributes and the signed in user of a
 * session.
 */
package pt.bratevex.dif.controller.interfaces;

/**
 * A user session
 */
public interface IDIFSession {

	/**
	 * @param name the attribute name
	 * @return the attribute's value, or null
	 */
	Object getAttribute(String name);

	/**
	 * Keeps a value in the session; a null value removes the attribute
	 *
	 * @param name  the attribute name
	 * @param value the value
	 */
	void addAttribute(String name, Object value);

	/**
	 * @return the signed in user, or null
	 */
	IDIFUser getUser();
}
