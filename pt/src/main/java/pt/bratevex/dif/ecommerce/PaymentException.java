package pt.bratevex.dif.ecommerce;

/**
 * Thrown when a payment can not be initialized or processed
 */
public class PaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public PaymentException(String message) {
		super(message);
	}

	public PaymentException(Throwable cause) {
		super(cause);
	}
}
