/*
 * Stand-in for the DIF framework's AbstractEventSubscriber: runs a subscriber's processing of an
 * event, turning its failures into a FAILED result, and reads the event's payload.
 */
package pt.bratevex.dif.events.impl.subscriber;

import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.model.EventResult;
import pt.bratevex.dif.events.model.EventState;

/**
 * A subscriber; subclasses do the processing
 */
public abstract class AbstractEventSubscriber implements IEventSubscriber {

	/**
	 * Processes an event
	 *
	 * @param event        the event
	 * @param subscription the subscription the event came through
	 * @return the outcome
	 * @throws Exception when the processing fails
	 */
	protected abstract EventResult internalProcessEvent(Event event, EventSubscription subscription) throws Exception;

	@Override
	public EventResult processEvent(Event event, EventSubscription subscription) {
		try {
			return internalProcessEvent(event, subscription);
		} catch (Exception e) {
			EventResult result = new EventResult();

			result.setState(EventState.FAILED);
			result.setResultMessage(e.toString());
			return result;
		}
	}

	/**
	 * @param event    the event
	 * @param property the property's name
	 * @return the property's value in the event's payload, or null
	 */
	protected String getPropertyByEventPayLoad(Event event, String property) {
		Map<String, String> payLoad = event.getPayLoad();

		return payLoad == null ? null : payLoad.get(property);
	}
}
