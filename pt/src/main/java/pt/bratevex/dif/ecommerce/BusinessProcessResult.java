package pt.bratevex.dif.ecommerce;

/**
 * The result of the business process of a payment
 */
public class BusinessProcessResult {

	private String message;
	private boolean success;

	public BusinessProcessResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	/**
	 * The failure reason, or a warning when the process succeeded
	 */
	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}
