package pt.sibs.pay.spg2.model.checkout.request;

/**
 * Smallest amount a generated reference accepts.
 */
public class MinAmount {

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
