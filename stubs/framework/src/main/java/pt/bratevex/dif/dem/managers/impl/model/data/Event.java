/*
 * Stand-in for the DIF framework's Event: a business event a publisher raised, with its payload
 * and the outcome of its processing (a plain bean, kept in memory).
 */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.events.model.EventState;

/**
 * A published event
 */
public class Event {

	private String publisherID;
	private String businessCategoryID;
	private String entityID;
	private String userID;
	private Date eventDate;
	private Map<String, String> payLoad;
	private EventState state;
	private String resultMessage;

	/**
	 * @return the ID of the publisher that raised the event
	 */
	public String getPublisherID() {
		return publisherID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	/**
	 * @return the ID of the event's business category
	 */
	public String getBusinessCategoryID() {
		return businessCategoryID;
	}

	public void setBusinessCategoryID(String businessCategoryID) {
		this.businessCategoryID = businessCategoryID;
	}

	/**
	 * @return the ID of the business entity the event is about
	 */
	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	/**
	 * @return the ID of the user that caused the event, or null
	 */
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @return when the event was raised
	 */
	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	/**
	 * @return the event's properties, by name
	 */
	public Map<String, String> getPayLoad() {
		return payLoad;
	}

	public void setPayLoad(Map<String, String> payLoad) {
		this.payLoad = payLoad;
	}

	/**
	 * @return the outcome of the event's processing, or null while not processed
	 */
	public EventState getState() {
		return state;
	}

	public void setState(EventState state) {
		this.state = state;
	}

	/**
	 * @return what the processing reported
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
