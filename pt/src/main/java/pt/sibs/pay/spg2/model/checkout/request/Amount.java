package pt.sibs.pay.spg2.model.checkout.request;

/**
 * Amount of a checkout transaction.
 */
public class Amount {

	/** ISO 4217 currency code, e.g. "EUR" */
	private String currency;

	private Double value;

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setValue(Double value) {
		this.value = value;
	}

}
