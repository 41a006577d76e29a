/*
 * Stand-in for the DIF rules exception MissingContextException.
 */
package pt.bratevex.dif.rules.exceptions;

public class MissingContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingContextException(String message) {
		super(message);
	}

	public MissingContextException(Throwable cause) {
		super(cause);
	}
}
