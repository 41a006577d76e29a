/*
 * Stand-in for the DIF framework's EventsManager: finds publishers and subscribers in the IoC
 * registry, keeps the categories publishers declare and the subscriptions to them (in memory).
 */
package pt.bratevex.dif.events.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.exceptions.EventSubscriptionExistsException;
import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * Keeps the publishers' categories and their subscriptions
 */
public class EventsManager {

	private static EventsManager instance;

	/** The publishers met, by ID */
	private final Map<String, IEventPublisher> publishers = new HashMap<String, IEventPublisher>();

	/** The declared categories, by publisher ID and category ID */
	private final Map<String, Map<String, BusinessCategory>> categories = new HashMap<String, Map<String, BusinessCategory>>();

	/** The subscribers, by publisher ID and category ID ("publisher/category") and subscriber ID */
	private final Map<String, Map<String, IEventSubscriber>> subscriptions = new HashMap<String, Map<String, IEventSubscriber>>();

	private EventsManager() {
	}

	/**
	 * @return the manager
	 */
	public static synchronized EventsManager getInstance() {
		if (instance == null)
			instance = new EventsManager();
		return instance;
	}

	/**
	 * Makes the publisher known, letting it declare its categories the first time
	 */
	private synchronized void meet(IEventPublisher publisher) {
		if (!publishers.containsKey(publisher.getID())) {
			publishers.put(publisher.getID(), publisher);
			publisher.declareCategories();
		}
	}

	/**
	 * @param publisherID the publisher's ID in the IoC registry
	 * @return the publisher, or null when none is bound with the ID
	 */
	public synchronized IEventPublisher getPublisherByID(String publisherID) {
		IEventPublisher publisher = publishers.get(publisherID);

		if (publisher == null) {
			publisher = DIFIoCRegistry.getRegistry().getImplementation(IEventPublisher.class, publisherID);
			if (publisher != null)
				meet(publisher);
		}
		return publisher;
	}

	/**
	 * @param subscriberID the subscriber's ID in the IoC registry
	 * @return the subscriber, or null when none is bound with the ID
	 */
	public IEventSubscriber getSubscriberByID(String subscriberID) {
		return DIFIoCRegistry.getRegistry().getImplementation(IEventSubscriber.class, subscriberID);
	}

	/**
	 * Declares a category of the publisher's events
	 *
	 * @param publisher the publisher
	 * @param category  the category
	 */
	public synchronized void declareCategory(IEventPublisher publisher, BusinessCategory category) {
		categories.computeIfAbsent(publisher.getID(), id -> new LinkedHashMap<String, BusinessCategory>()).put(category.getID(), category);
	}

	/**
	 * The ID a subscriber is known by in its subscriptions: its class's name
	 */
	private static String subscriberID(IEventSubscriber subscriber) {
		return subscriber.getClass().getName();
	}

	/**
	 * The publisher must have declared the category
	 */
	private void checkCategory(IEventPublisher publisher, String businessCategoryID) throws EventException {
		Map<String, BusinessCategory> declared = categories.get(publisher.getID());

		if (declared == null || !declared.containsKey(businessCategoryID))
			throw new EventException("The publisher " + publisher.getID() + " declares no category " + businessCategoryID);
	}

	/**
	 * Subscribes the subscriber to a category of the publisher's events
	 *
	 * @param publisher          the publisher
	 * @param businessCategoryID the category's ID
	 * @param subscriber         the subscriber
	 * @throws EventSubscriptionExistsException when the subscriber is already subscribed to it
	 * @throws EventException                   when the publisher or subscriber is missing, or the
	 *                                          publisher declares no such category
	 */
	public synchronized void subscribeEvent(IEventPublisher publisher, String businessCategoryID, IEventSubscriber subscriber)
			throws EventException {
		if (publisher == null)
			throw new EventException("No publisher to subscribe to");
		if (subscriber == null)
			throw new EventException("No subscriber to subscribe");
		meet(publisher);
		checkCategory(publisher, businessCategoryID);

		Map<String, IEventSubscriber> subscribers = subscriptions.computeIfAbsent(publisher.getID() + "/" + businessCategoryID,
				key -> new LinkedHashMap<String, IEventSubscriber>());
		String subscriberID = subscriberID(subscriber);

		if (subscribers.containsKey(subscriberID))
			throw new EventSubscriptionExistsException(subscriberID + " is already subscribed to " + publisher.getID() + "/" + businessCategoryID);
		subscribers.put(subscriberID, subscriber);
	}

	/**
	 * @param publisher          the publisher
	 * @param businessCategoryID the category's ID
	 * @return the subscriptions to the category, with their subscribers, in subscription order
	 * @throws EventException when the publisher declares no such category
	 */
	public synchronized Map<EventSubscription, IEventSubscriber> getSubscriptions(IEventPublisher publisher, String businessCategoryID)
			throws EventException {
		meet(publisher);
		checkCategory(publisher, businessCategoryID);

		Map<EventSubscription, IEventSubscriber> result = new LinkedHashMap<EventSubscription, IEventSubscriber>();
		Map<String, IEventSubscriber> subscribers = subscriptions.get(publisher.getID() + "/" + businessCategoryID);

		if (subscribers != null)
			for (Map.Entry<String, IEventSubscriber> subscriber: subscribers.entrySet()) {
				EventSubscription subscription = new EventSubscription();

				subscription.setPublisherID(publisher.getID());
				subscription.setBusinessCategoryID(businessCategoryID);
				subscription.setSubscriberID(subscriber.getKey());
				result.put(subscription, subscriber.getValue());
			}
		return result;
	}
}
