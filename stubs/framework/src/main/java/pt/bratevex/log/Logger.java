/*
 * Stand-in for the DIF framework's Logger: writes log messages through java.util.logging (logger
 * "DIF"; by default INFO and above go to the standard error).
 */
package pt.bratevex.log;

/**
 * The framework logger. A message that is a Throwable is logged with its stack trace.
 */
public class Logger {

	private static final Logger instance = new Logger();

	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("DIF");

	/**
	 * @return the framework logger
	 */
	public static Logger getLogger() {
		return instance;
	}

	/**
	 * Logs the message at the given level
	 */
	public void log(LogLevel level, Object message) {
		if (!logger.isLoggable(level.getLevel()))
			return;

		if (message instanceof Throwable)
			logger.log(level.getLevel(), ((Throwable) message).toString(), (Throwable) message);
		else
			logger.log(level.getLevel(), String.valueOf(message));
	}

	/**
	 * @return true when debug messages are written
	 */
	public boolean isDebugEnabled() {
		return logger.isLoggable(LogLevel.DEBUG.getLevel());
	}

	/** Logs a debug message */
	public void debug(Object message) {
		log(LogLevel.DEBUG, message);
	}

	/** Logs an information message */
	public void info(Object message) {
		log(LogLevel.INFO, message);
	}

	/** Logs a warning */
	public void warn(Object message) {
		log(LogLevel.WARN, message);
	}
}
