package pt.sibs.pay.spg2.model.payment.webhook.postdata;

/**
 * Decrypted body of an SPG2 webhook notification.
 */
public class WebhookPostData {

	/** Merchant part of the notified payment */
	private Merchant merchant;

	/** Id of the notification */
	private String   notificationID;

	/** Payment method, e.g. "CARD" */
	private String   paymentMethod;

	/** SPG2 id of the transaction */
	private String   transactionID;

	public Merchant getMerchant() {
		return merchant;
	}

	public String getNotificationID() {
		return notificationID;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getTransactionID() {
		return transactionID;
	}

}
