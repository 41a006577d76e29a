/*
 * Stand-in for the DIF framework's IErrorLogManager: records errors that need an administrator's
 * attention.
 */
package pt.bratevex.dif.utils.logging;

/**
 * Records errors, each with its origin and the operation that failed
 */
public interface IErrorLogManager {

	/**
	 * Records an error
	 *
	 * @param origin the class or module where it happened
	 * @param operation the operation that failed
	 * @param message the error's details
	 */
	public void logError(String origin, String operation, String message);
}
