/*
 * Stand-in for the DIF framework's DIFException: the base of the framework's checked exceptions,
 * with a context of named values that is written with the exception when it is logged.
 */
package pt.bratevex.dif.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.log.LogLevel;
import pt.bratevex.log.Logger;

/**
 * Base of the framework exceptions
 */
public class DIFException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Named values that describe where the exception happened, in the order they were added */
	private final Map<String, Object> exceptionContext = new LinkedHashMap<String, Object>();

	public DIFException(String reason) {
		super(reason);
	}

	public DIFException(Exception exception) {
		super(exception);
	}

	public DIFException(String reason, Exception exception) {
		super(reason, exception);
	}

	/**
	 * Adds a named value to the exception's context
	 *
	 * @return this exception
	 */
	public DIFException addToExceptionContext(String name, Object value) {
		exceptionContext.put(name, value);
		return this;
	}

	/**
	 * Logs the exception, its context and its stack trace at the given level
	 *
	 * @return this exception
	 */
	public DIFException log(LogLevel level) {
		StringBuilder message = new StringBuilder(toString());

		for (Map.Entry<String, Object> entry: exceptionContext.entrySet())
			message.append("\n    ").append(entry.getKey()).append(": ").append(entry.getValue());

		StringWriter stackTrace = new StringWriter();
		printStackTrace(new PrintWriter(stackTrace));
		message.append("\n").append(stackTrace);

		Logger.getLogger().log(level, message.toString());

		return this;
	}
}
