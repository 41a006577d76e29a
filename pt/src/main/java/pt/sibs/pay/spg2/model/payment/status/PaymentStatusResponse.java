package pt.sibs.pay.spg2.model.payment.status;

import pt.sibs.pay.spg2.model.objects.Amount;
import pt.sibs.pay.spg2.model.objects.ReturnStatus;

/**
 * Status of an SPG2 payment, as the status and purchase calls answer it.
 */
public class PaymentStatusResponse {

	/** Amount of the payment */
	private Amount       amount;

	/** When the payment was executed */
	private Execution    execution;

	/** Name of a {@link pt.sibs.pay.spg2.model.objects.PaymentStatus} */
	private String       paymentStatus;

	/** Outcome of the call */
	private ReturnStatus returnStatus;

	/** Code of the transaction outcome; codes starting with "E" are errors */
	private String       transactionStatusCode;

	private String       transactionStatusDescription;

	public Amount getAmount() {
		return amount;
	}

	public Execution getExecution() {
		return execution;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public ReturnStatus getReturnStatus() {
		return returnStatus;
	}

	public String getTransactionStatusCode() {
		return transactionStatusCode;
	}

	public String getTransactionStatusDescription() {
		return transactionStatusDescription;
	}

}
