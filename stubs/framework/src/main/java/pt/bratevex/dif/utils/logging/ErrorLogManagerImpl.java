/*
 * Stand-in for the DIF framework's error log manager implementation: writes each error to the
 * framework log at ERROR level.
 */
package pt.bratevex.dif.utils.logging;

import pt.bratevex.log.LogLevel;

/**
 * Writes each error to the framework log
 */
public class ErrorLogManagerImpl implements IErrorLogManager {

	@Override
	public void logError(String origin, String operation, String message) {
		DIFLogger.getLogger().log(LogLevel.ERROR, "[" + origin + "] " + operation + ": " + message);
	}
}
