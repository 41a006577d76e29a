package pt.sibs.pay.spg2.model.checkout.request;

/**
 * Multibanco reference asked for in a checkout request.
 */
public class PaymentReference {

	/** Multibanco entity */
	private String    entity;

	/** ISO-8601 date and time after which the reference can no longer be paid */
	private String    finalDatetime;

	/** ISO-8601 date and time from which the reference can be paid */
	private String    initialDatetime;

	private MaxAmount maxAmount;

	private MinAmount minAmount;

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setFinalDatetime(String finalDatetime) {
		this.finalDatetime = finalDatetime;
	}

	public void setInitialDatetime(String initialDatetime) {
		this.initialDatetime = initialDatetime;
	}

	public void setMaxAmount(MaxAmount maxAmount) {
		this.maxAmount = maxAmount;
	}

	public void setMinAmount(MinAmount minAmount) {
		this.minAmount = minAmount;
	}

}
