/*
 * Stand-in for the DIF framework's LogLevel: the levels a log message can have.
 */
package pt.bratevex.log;

import java.util.logging.Level;

/**
 * Log message levels, each tied to the java.util.logging level it is written with
 */
public enum LogLevel {

	DEBUG(Level.FINE),
	INFO(Level.INFO),
	WARN(Level.WARNING),
	ERROR(Level.SEVERE);

	private final Level level;

	private LogLevel(Level level) {
		this.level = level;
	}

	/**
	 * @return the java.util.logging level of this level
	 */
	public Level getLevel() {
		return level;
	}
}
