package pt.sibs.pay.spg2.model.payment.mbway.generate.request;

/**
 * Body of the SPG2 MB WAY purchase call.
 */
public class MbwayGenerateRequest {

	/** Phone of the MB WAY customer as "<country prefix>#<number>" */
	private String customerPhone;

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

}
