package pt.sibs.pay.spg2.model.payment.webhook.postdata;

/**
 * Merchant part of an SPG2 webhook notification.
 */
public class Merchant {

	/** The merchant's own id of the payment */
	private String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

}
