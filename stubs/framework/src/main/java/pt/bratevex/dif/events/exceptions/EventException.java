/*
 * Stand-in for the DIF framework's EventException: an events operation that cannot be done.
 */
package pt.bratevex.dif.events.exceptions;

/**
 * An events operation failed
 */
public class EventException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public EventException(String message) {
		super(message);
	}
}
