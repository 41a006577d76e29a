/*
 * Stand-in for the DIF framework's IEventSubscriber: a processor of business events, bound in the
 * IoC registry under its ID.
 */
package pt.bratevex.dif.events.api;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.model.EventResult;

/**
 * Processes the events it is subscribed to
 */
public interface IEventSubscriber {

	/**
	 * @return the ID of the stage that configures the subscriber, or null
	 */
	String getConfigurationStageID();

	/**
	 * @return what the subscriber does
	 */
	String getDescription();

	/**
	 * Processes an event
	 *
	 * @param event        the event
	 * @param subscription the subscription the event came through
	 * @return the outcome
	 */
	EventResult processEvent(Event event, EventSubscription subscription);
}
