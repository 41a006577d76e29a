/*
 * Stand-in for the DIF framework's RecurrentJob: a job that DIFJobsManager runs again and again at
 * the job's interval.
 */
package pt.bratevex.dif.utils.jobs;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A job run again and again by DIFJobsManager, at the interval the job gives. Each job gets a
 * unique ID when it is built.
 */
public abstract class RecurrentJob {

	private static final AtomicLong nextJobID = new AtomicLong(1);

	private final Long jobID = nextJobID.getAndIncrement();

	private final String owner;

	private final String name;

	private String description;

	/**
	 * @param owner who the job runs for
	 * @param name the job's name
	 */
	public RecurrentJob(String owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/**
	 * The work of one run
	 *
	 * @return true when the run succeeded
	 */
	protected abstract boolean executeEachTime() throws Exception;

	/**
	 * @return the time between runs, in seconds
	 */
	protected abstract Long getDefaultRunIntervalInSeconds() throws Exception;

	/**
	 * @return the job's unique ID
	 */
	public Long getJobID() {
		return jobID;
	}

	/**
	 * @return the job's name
	 */
	public String getJobName() {
		return name;
	}

	/**
	 * @param description what the job does
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return getJobName() + " (#" + jobID + ", " + owner + "): " + description;
	}
}
