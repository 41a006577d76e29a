/*
 * Stand-in for the DIF framework's DIFLogger: gives the framework logger.
 */
package pt.bratevex.dif.utils.logging;

import pt.bratevex.log.Logger;

/**
 * Access to the framework logger
 */
public class DIFLogger {

	/**
	 * @return the framework logger
	 */
	public static Logger getLogger() {
		return Logger.getLogger();
	}
}
