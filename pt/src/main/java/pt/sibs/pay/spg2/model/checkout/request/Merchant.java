package pt.sibs.pay.spg2.model.checkout.request;

/**
 * Merchant part of a checkout request.
 */
public class Merchant {

	/** Channel the payment comes from, e.g. "web" */
	private String  channel;

	/** The merchant's own id of the payment; the status is later asked by it */
	private String  merchantTransactionId;

	/** SPG2 terminal of the merchant */
	private Integer terminalId;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setMerchantTransactionId(String merchantTransactionId) {
		this.merchantTransactionId = merchantTransactionId;
	}

	public void setTerminalId(Integer terminalId) {
		this.terminalId = terminalId;
	}

}
