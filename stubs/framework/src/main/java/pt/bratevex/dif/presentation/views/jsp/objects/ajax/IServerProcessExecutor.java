/*
 * Stand-in for the DIF framework's IServerProcessExecutor: the work a server process does,
 * reporting its progress to its worker.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

/**
 * The work of a server process
 */
public interface IServerProcessExecutor {

	/**
	 * Does the work
	 *
	 * @param worker   the worker running it, to report progress and the end to
	 * @param params   the parameters the process was started with
	 * @param language the user's language, or null when unknown
	 */
	void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language);
}
