package pt.sibs.pay.spg2.model.payment.reference.generate.result;

import pt.sibs.pay.spg2.model.objects.Amount;

/**
 * A generated Multibanco reference.
 */
public class PaymentReference {

	/** Amount to pay with the reference */
	private Amount amount;

	/** Multibanco entity */
	private String entity;

	/** Multibanco reference */
	private String reference;

	public Amount getAmount() {
		return amount;
	}

	public String getEntity() {
		return entity;
	}

	public String getReference() {
		return reference;
	}

}
