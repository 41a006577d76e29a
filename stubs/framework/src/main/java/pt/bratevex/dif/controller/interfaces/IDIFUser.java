/*
 * Stand-in for the DIF framework's IDIFUser: the signed in user of a session.
 */
package pt.bratevex.dif.controller.interfaces;

/**
 * A user
 */
public interface IDIFUser {

	/**
	 * @return the user's ID
	 */
	String getID();
}
