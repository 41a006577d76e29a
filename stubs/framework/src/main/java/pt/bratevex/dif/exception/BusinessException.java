/*
 * Stand-in for the DIF framework's BusinessException: an error in a business operation.
 */
package pt.bratevex.dif.exception;

/**
 * An error in a business operation
 */
public class BusinessException extends DIFException {

	private static final long serialVersionUID = 1L;

	public BusinessException(String reason, Exception exception) {
		super(reason, exception);
	}
}
