/*
 * Stand-in for the DIF framework's ServerProcessResult: the state of a server process as the page
 * polling it gets it (sent as JSON, by its fields).
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

/**
 * A snapshot of a server process
 */
public class ServerProcessResult {

	private final String processID;
	private final boolean ended;
	private final boolean failed;
	private final long counter;
	private final Integer total;
	private final String actionDescription;

	ServerProcessResult(String processID, boolean ended, boolean failed, long counter, Integer total, String actionDescription) {
		this.processID = processID;
		this.ended = ended;
		this.failed = failed;
		this.counter = counter;
		this.total = total;
		this.actionDescription = actionDescription;
	}
}
