/*
 * Stand-in for the DIF framework's IEventPublisher: a source of business events, bound in the IoC
 * registry under its ID.
 */
package pt.bratevex.dif.events.api;

import java.util.Map;

import pt.bratevex.dif.events.exceptions.EventException;

/**
 * Publishes business events of the categories it declares
 */
public interface IEventPublisher {

	/**
	 * @return the publisher's ID
	 */
	String getID();

	/**
	 * @return the application the publisher belongs to
	 */
	String getApplication();

	/**
	 * @return what the publisher publishes
	 */
	String getDescription();

	/**
	 * Declares the publisher's business categories to the EventsManager; called once, when the
	 * manager first meets the publisher
	 */
	void declareCategories();

	/**
	 * Publishes an event to the subscribers of the category
	 *
	 * @param businessCategoryID the category's ID
	 * @param entityID           the ID of the business entity the event is about
	 * @param userID             the ID of the user that caused the event, or null
	 * @param synchronous        true to process the event in the calling thread, false to process
	 *                           it in a thread of its own
	 * @param payLoad            the event's properties, by name
	 * @param maxAttempts        how many times a subscriber is given the event until it succeeds
	 *                           (null or less than 1 counts as 1)
	 * @return when synchronous, whether every subscriber processed the event with success; else
	 *         true once the event is handed over
	 * @throws EventException when the publisher did not declare the category
	 */
	boolean publishEvent(String businessCategoryID, String entityID, String userID, boolean synchronous,
			Map<String, String> payLoad, Long maxAttempts) throws EventException;
}
