package pt.sibs.pay.spg2.model.checkout.request;

/**
 * Body of the SPG2 checkout call that opens a payment.
 */
public class CheckoutPaymentRequest {

	/** Who asks for the payment */
	private Merchant    merchant;

	/** What is to be paid */
	private Transaction transaction;

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

}
