/*
 * Stand-in for the DIF framework's DIFJobsManager: runs the recurrent jobs at their intervals on a
 * scheduled thread pool, and keeps which sessions may follow which jobs.
 */
package pt.bratevex.dif.utils.jobs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * Runs the recurrent jobs and keeps the sessions' access to them
 */
public class DIFJobsManager {

	private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "DIF jobs");
		thread.setDaemon(true);
		return thread;
	});

	/** The scheduled runs, by job ID */
	private static final Map<Long, ScheduledFuture<?>> scheduledJobs = new ConcurrentHashMap<Long, ScheduledFuture<?>>();

	/** The IDs of the jobs each session may follow */
	private static final Map<IDIFSession, Set<Long>> authorizedJobs = Collections.synchronizedMap(new WeakHashMap<IDIFSession, Set<Long>>());

	/**
	 * Starts running the job: the first run after one interval, each next one an interval after the
	 * previous one ended. A job already added is left as it is.
	 *
	 * @throws Exception when the job's interval cannot be read
	 */
	public static void addJob(RecurrentJob job) throws Exception {
		Long interval = job.getDefaultRunIntervalInSeconds();

		if (interval == null || interval <= 0)
			throw new IllegalArgumentException("Job " + job.getJobName() + " has no run interval: " + interval);

		scheduledJobs.computeIfAbsent(job.getJobID(),
				id -> executor.scheduleWithFixedDelay(() -> run(job), interval, interval, TimeUnit.SECONDS));
		DIFLogger.getLogger().info("Job scheduled every " + interval + "s: " + job);
	}

	/**
	 * One run of a job; a failure is logged and the next run goes on as planned
	 */
	private static void run(RecurrentJob job) {
		try {
			if (!job.executeEachTime())
				DIFLogger.getLogger().warn("Job run failed: " + job.getJobName());
		} catch (Throwable e) {
			DIFLogger.getLogger().warn("Job run failed: " + job.getJobName());
			DIFLogger.getLogger().warn(e);
		}
	}

	/**
	 * Gives or takes a session's access to follow a job
	 *
	 * @param session the user's session
	 */
	public static void authorizeJobAccessForSession(IDIFSession session, Long jobID, boolean authorize) {
		synchronized (authorizedJobs) {
			Set<Long> jobIDs = authorizedJobs.computeIfAbsent(session, s -> new HashSet<Long>());

			if (authorize)
				jobIDs.add(jobID);
			else
				jobIDs.remove(jobID);
		}
	}

	/**
	 * @param session the user's session
	 * @return true when the session may follow the job
	 */
	public static boolean isJobAccessAuthorized(IDIFSession session, Long jobID) {
		synchronized (authorizedJobs) {
			Set<Long> jobIDs = authorizedJobs.get(session);

			return jobIDs != null && jobIDs.contains(jobID);
		}
	}
}
