/*
 * Stand-in for the DIF framework's EventSubscriptionExistsException: a subscription asked for
 * again.
 */
package pt.bratevex.dif.events.exceptions;

/**
 * The subscriber is already subscribed to the publisher's category
 */
public class EventSubscriptionExistsException extends EventException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message which subscription exists
	 */
	public EventSubscriptionExistsException(String message) {
		super(message);
	}
}
