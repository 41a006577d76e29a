/*
 * Stand-in for the DIF framework's JobExecution: one run of a job, collecting the feedback lines
 * the work done in it gives.
 */
package pt.bratevex.dif.utils.jobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One run of a job and its feedback lines
 */
public class JobExecution {

	private final Long jobID;

	private final String jobName;

	private final Date startDate;

	private final List<JobExecutionRecord> feedback = Collections.synchronizedList(new ArrayList<JobExecutionRecord>());

	/**
	 * @param jobID the job's ID; null when the work runs outside a job
	 * @param jobName the job's name; null when the work runs outside a job
	 * @param startDate when the run started; null for now
	 */
	public JobExecution(Long jobID, String jobName, Date startDate) {
		this.jobID = jobID;
		this.jobName = jobName;
		this.startDate = startDate == null ? new Date() : startDate;
	}

	/**
	 * Adds a feedback line, stamped with the current time
	 */
	public void setFeedback(String feedback) {
		this.feedback.add(new JobExecutionRecord(new Date(), feedback));
	}

	/**
	 * @return the feedback lines, in the order they were given
	 */
	public List<JobExecutionRecord> getFeedback() {
		synchronized (feedback) {
			return new ArrayList<JobExecutionRecord>(feedback);
		}
	}

	@Override
	public String toString() {
		return "Execution of " + (jobName == null ? "work outside a job" : "job " + jobName + " (" + jobID + ")") + " started "
				+ startDate + ": " + getFeedback();
	}
}
