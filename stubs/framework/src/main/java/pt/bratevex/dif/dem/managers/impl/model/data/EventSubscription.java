/*
 * Stand-in for the DIF framework's EventSubscription: a subscriber's subscription to a business
 * category of a publisher (a plain bean, kept in memory).
 */
package pt.bratevex.dif.dem.managers.impl.model.data;

/**
 * A subscription to a publisher's business category
 */
public class EventSubscription {

	private String publisherID;
	private String businessCategoryID;
	private String subscriberID;

	/**
	 * @return the ID of the publisher subscribed to
	 */
	public String getPublisherID() {
		return publisherID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	/**
	 * @return the ID of the business category subscribed to
	 */
	public String getBusinessCategoryID() {
		return businessCategoryID;
	}

	public void setBusinessCategoryID(String businessCategoryID) {
		this.businessCategoryID = businessCategoryID;
	}

	/**
	 * @return the ID of the subscriber
	 */
	public String getSubscriberID() {
		return subscriberID;
	}

	public void setSubscriberID(String subscriberID) {
		this.subscriberID = subscriberID;
	}
}
