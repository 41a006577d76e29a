package pt.bratevex.dif.ecommerce;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.model.data.dif.EcommercePayments;

public interface IECommerceBusiness {

	/**
	 * Decodes the payment record business ID into the DIF business ID
	 * 
	 * @param paymentRecord
	 */
	public String decode(EcommercePayments paymentRecord);
	
	/**
	 * Encode business record DIF business ID to send to the ecommerce processor.
	 * 
	 * @param partialBusinessID
	 * @param eCommerceImplementation
	 */
	public String encodeBusinessId(String partialBusinessID, IECommerce<?> eCommerceImplementation);
	
	/**
	 * Encode business record DIF business ID to send to the ecommerce processor.
	 * 
	 * @param partialBusinessID
	 * @param eCommerceImplementatID
	 */
	public String encodeBusinessId(String partialBusinessID, String eCommerceImplementatID);
		
	/**
	 * Get the full identifier of the IECommerceBusiness implementation 
	 */
	public String getFullIdentifier();
	
	/**
	 * Get the short identifier of the IECommerceBusiness implementation
	 */
	public String getShortIdentifier();
	
	/**
	 * Return a new PaymentRequest object with the creator initialized
	 */
	public PaymentRequest newPaymentRequest(IDIFContext context);

	/**
	 * Return a new PaymentRequest object with the creator initialized, outside of a request
	 */
	public default PaymentRequest newPaymentRequest() {
		return newPaymentRequest(null);
	}
	
	/**
	 * Updates the business logic according to the payment
	 * 
	 * @param ePaymentRecord
	 * @return BusinessProcessResult
	 */
	BusinessProcessResult processPayment(EcommercePayments ePaymentRecord);

}
