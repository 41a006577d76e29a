/*
 * Signals that a payment ID was not found, putting that ID in quotes inside the message.
 */
package pt.bratevex.dif.ecommerce.exceptions;

public class PaymentDoesNotExist extends DIFEComerceException {

	private static final long serialVersionUID = -7940470145788412857L;

	public PaymentDoesNotExist(String paymentID) {
		super("The payment \"" + paymentID + "\" does not exist in the payment database");
		
	}

}
