/*
 * Stand-in for the DIF framework's ParameterException: an error reading or checking a stage
 * parameter.
 */
package pt.bratevex.dif.exception.objects;

import pt.bratevex.dif.exception.DIFException;

/**
 * An error reading or checking a stage parameter
 */
public class ParameterException extends DIFException {

	private static final long serialVersionUID = 1L;

	public ParameterException(String reason) {
		super(reason);
	}
}
