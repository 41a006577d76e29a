/*
 * Stand-in for the DIF framework's EventState: the outcome of processing an event.
 */
package pt.bratevex.dif.events.model;

/**
 * The outcome of processing an event
 */
public enum EventState {

	/** The event was processed */
	SUCCESS,

	/** The event could not be processed */
	FAILED
}
