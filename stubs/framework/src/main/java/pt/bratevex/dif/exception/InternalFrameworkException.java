/*
 * Stand-in for the DIF framework's InternalFrameworkException: an error inside the framework's own
 * services (such as the mail pool).
 */
package pt.bratevex.dif.exception;

/**
 * An error inside a framework service
 */
public class InternalFrameworkException extends DIFException {

	private static final long serialVersionUID = 1L;

	public InternalFrameworkException(String reason, Exception exception) {
		super(reason, exception);
	}
}
