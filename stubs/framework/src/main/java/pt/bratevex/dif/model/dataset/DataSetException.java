/*
 * Stand-in for the DIF dataset exception.
 */
package pt.bratevex.dif.model.dataset;

/**
 * Thrown when a dataset operation fails
 */
public class DataSetException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSetException(String message) {
		super(message);
	}

	public DataSetException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
