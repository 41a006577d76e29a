/*
 * Stand-in for the DIF framework's EventResult: what a subscriber reports after processing an
 * event.
 */
package pt.bratevex.dif.events.model;

/**
 * The result of a subscriber's processing of an event
 */
public class EventResult {

	private EventState state;
	private String resultMessage;

	/**
	 * @return the outcome
	 */
	public EventState getState() {
		return state;
	}

	/**
	 * @param state the outcome
	 */
	public void setState(EventState state) {
		this.state = state;
	}

	/**
	 * @return what the subscriber reports
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * @param resultMessage what the subscriber reports
	 */
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
