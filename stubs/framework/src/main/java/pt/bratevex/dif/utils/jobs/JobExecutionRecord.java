/*
 * Stand-in for the DIF framework's JobExecutionRecord: one feedback line of a job execution, with
 * the time it was given.
 */
package pt.bratevex.dif.utils.jobs;

import java.util.Date;

/**
 * One feedback line of a job execution
 */
public class JobExecutionRecord {

	private final Date when;

	private final String feedback;

	public JobExecutionRecord(Date when, String feedback) {
		this.when = when;
		this.feedback = feedback;
	}

	/**
	 * @return when the feedback was given
	 */
	public Date getWhen() {
		return when;
	}

	/**
	 * @return the feedback text
	 */
	public String getFeedback() {
		return feedback;
	}

	@Override
	public String toString() {
		return when + " - " + feedback;
	}
}
