/*
 * Stand-in for the DIF framework's GenericServerProcessWorker: runs an IServerProcessExecutor,
 * kept in the session under the process ID, and tracks its progress for the page that polls it.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Runs a server process and tracks its progress
 */
public class GenericServerProcessWorker {

	private final IServerProcessExecutor executor;
	private final IDIFSession session;
	private final String processID;
	private final Map<String, Object> params;
	private volatile long counter;
	private volatile Integer total;
	private volatile String actionDescription;
	private volatile boolean ended;
	private volatile boolean failed;

	private GenericServerProcessWorker(IServerProcessExecutor executor, IDIFSession session, String processID, Map<String, Object> params) {
		this.executor = executor;
		this.session = session;
		this.processID = processID;
		this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
	}

	/**
	 * Gives the session's process of the ID; when it has none, starts one with the executor and
	 * keeps it in the session under the ID
	 *
	 * @param executor        the work to do
	 * @param session         the session the process belongs to
	 * @param processID       the process's ID
	 * @param params          the parameters given to the work
	 * @param runInBackground true to run the work in a thread of its own, false to run it now
	 * @return the process's worker
	 */
	public static GenericServerProcessWorker getInstance(IServerProcessExecutor executor, IDIFSession session, String processID,
			Map<String, Object> params, boolean runInBackground) {
		GenericServerProcessWorker worker;

		synchronized (GenericServerProcessWorker.class) {
			Object existing = session.getAttribute(processID);

			if (existing instanceof GenericServerProcessWorker)
				return (GenericServerProcessWorker) existing;
			worker = new GenericServerProcessWorker(executor, session, processID, params);
			session.addAttribute(processID, worker);
		}
		if (runInBackground) {
			Thread thread = new Thread(worker::run, "server-process-" + processID);

			thread.setDaemon(true);
			thread.start();
		} else
			worker.run();
		return worker;
	}

	/**
	 * Runs the work; a work that returns without saying how it ended has ended, one that throws has
	 * failed
	 */
	private void run() {
		try {
			executor.execute(this, params, null);
			if (!failed)
				ended = true;
		} catch (RuntimeException e) {
			actionDescription = e.toString();
			failed = true;
		}
	}

	/**
	 * @param total how many steps the work has
	 */
	public void setTotal(Integer total) {
		this.total = total;
	}

	/**
	 * Reports progress
	 *
	 * @param actionDescription what the work is doing
	 * @param counter           how many steps are done
	 * @param total             how many steps the work has
	 */
	public void notify(String actionDescription, int counter, int total) {
		this.actionDescription = actionDescription;
		this.counter = counter;
		this.total = total;
	}

	/**
	 * @param actionDescription what the work is doing, or why it failed
	 */
	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}

	/**
	 * Marks the work as done
	 */
	public void setProcessEnded() {
		ended = true;
	}

	/**
	 * Marks the work as failed
	 */
	public void setProcessFailed() {
		failed = true;
	}

	/**
	 * @return the process's state; once the process has ended or failed, it is also removed from
	 *         the session, so the next call with the ID starts a new one
	 */
	public ServerProcessResult getResultAndCleanupAfterFinish() {
		boolean finished = ended || failed;
		ServerProcessResult result = new ServerProcessResult(processID, ended, failed, counter, total, actionDescription);

		if (finished)
			synchronized (GenericServerProcessWorker.class) {
				if (session.getAttribute(processID) == this)
					session.addAttribute(processID, null);
			}
		return result;
	}
}
