package pt.sibs.pay.spg2.model.checkout.request;

import java.util.List;

/**
 * Transaction part of a checkout request.
 */
public class Transaction {

	/** Amount to pay */
	private Amount           amount;

	private String           description;

	/** Whether it is a mail order / telephone order */
	private Boolean          moto;

	/** Payment methods offered, e.g. "MBWAY", "CARD", "REFERENCE" */
	private List<String>     paymentMethod;

	/** Limits of the Multibanco reference to generate */
	private PaymentReference paymentReference;

	/** Payment type, e.g. "PURS" or "AUTH" */
	private String           paymentType;

	/** ISO-8601 date and time of the request */
	private String           transactionTimestamp;

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMoto(Boolean moto) {
		this.moto = moto;
	}

	public void setPaymentMethod(List<String> paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setPaymentReference(PaymentReference paymentReference) {
		this.paymentReference = paymentReference;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setTransactionTimestamp(String transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

}
