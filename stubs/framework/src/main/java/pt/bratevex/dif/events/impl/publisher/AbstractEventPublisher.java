/*
 * Stand-in for the DIF framework's AbstractEventPublisher: publishes an event by handing it to the
 * subscribers of its category, as the EventsManager keeps them.
 */
package pt.bratevex.dif.events.impl.publisher;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.events.model.EventResult;
import pt.bratevex.dif.events.model.EventState;

/**
 * A publisher; subclasses name themselves and declare their categories
 */
public abstract class AbstractEventPublisher implements IEventPublisher {

	@Override
	public boolean publishEvent(String businessCategoryID, String entityID, String userID, boolean synchronous,
			Map<String, String> payLoad, Long maxAttempts) throws EventException {
		Map<EventSubscription, IEventSubscriber> subscriptions = EventsManager.getInstance().getSubscriptions(this, businessCategoryID);
		Event event = new Event();

		event.setPublisherID(getID());
		event.setBusinessCategoryID(businessCategoryID);
		event.setEntityID(entityID);
		event.setUserID(userID);
		event.setEventDate(new Date());
		event.setPayLoad(payLoad == null ? new HashMap<String, String>() : new HashMap<String, String>(payLoad));

		int attempts = maxAttempts == null || maxAttempts < 1 ? 1 : maxAttempts.intValue();

		if (synchronous)
			return deliver(event, subscriptions, attempts);
		new Thread(() -> deliver(event, subscriptions, attempts), "event-" + getID() + "-" + businessCategoryID).start();
		return true;
	}

	/**
	 * Gives the event to each subscriber, up to the attempts until it succeeds, and records the
	 * outcome on the event
	 *
	 * @return whether every subscriber succeeded
	 */
	private static boolean deliver(Event event, Map<EventSubscription, IEventSubscriber> subscriptions, int attempts) {
		boolean success = true;
		StringBuilder messages = new StringBuilder();

		for (Map.Entry<EventSubscription, IEventSubscriber> subscription: subscriptions.entrySet()) {
			EventResult result = null;

			for (int attempt = 0; attempt < attempts && (result == null || result.getState() != EventState.SUCCESS); attempt++)
				result = subscription.getValue().processEvent(event, subscription.getKey());
			if (result == null || result.getState() != EventState.SUCCESS)
				success = false;
			if (result != null && result.getResultMessage() != null)
				messages.append(result.getResultMessage());
		}
		event.setState(success ? EventState.SUCCESS : EventState.FAILED);
		event.setResultMessage(messages.toString());
		return success;
	}
}
