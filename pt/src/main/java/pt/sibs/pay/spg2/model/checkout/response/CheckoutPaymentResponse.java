package pt.sibs.pay.spg2.model.checkout.response;

import pt.sibs.pay.spg2.model.objects.ReturnStatus;

/**
 * Answer of the SPG2 checkout call.
 */
public class CheckoutPaymentResponse {

	/** Outcome of the call */
	private ReturnStatus returnStatus;

	/** SPG2 id of the opened transaction */
	private String       transactionID;

	/** Signature that authorises the calls on this transaction */
	private String       transactionSignature;

	public ReturnStatus getReturnStatus() {
		return returnStatus;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getTransactionSignature() {
		return transactionSignature;
	}

}
