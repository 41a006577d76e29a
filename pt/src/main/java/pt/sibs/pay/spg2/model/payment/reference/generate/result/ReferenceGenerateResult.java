package pt.sibs.pay.spg2.model.payment.reference.generate.result;

import pt.sibs.pay.spg2.model.objects.ReturnStatus;

/**
 * Answer of the SPG2 call that generates a Multibanco reference.
 */
public class ReferenceGenerateResult {

	/** The generated reference */
	private PaymentReference paymentReference;

	/** Name of a {@link pt.sibs.pay.spg2.model.objects.PaymentStatus} */
	private String           paymentStatus;

	/** Outcome of the call */
	private ReturnStatus     returnStatus;

	public PaymentReference getPaymentReference() {
		return paymentReference;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public ReturnStatus getReturnStatus() {
		return returnStatus;
	}

}
