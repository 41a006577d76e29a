/*
 * Registers a mock e-commerce business under the annotation's two ids; its payment processing
 * ignores the given record.
 */
package pt.bratevex.dif.ecommerce.mock;

import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.BusinessProcessResult;
import pt.bratevex.dif.ecommerce.ECommerceBusinessDefinition;

@ECommerceBusinessDefinition(fullId = "EcommerceBusinessMock", shortId = "ECOMMERCETEST")
public class EcommerceBusinessMockImpl extends AbstractECommerceBusinessImpl {

	@Override
	public BusinessProcessResult processPayment(EcommercePayments ePaymentRecord) {
		
		// Callers get null here rather than a BusinessProcessResult and must handle that.
		return null;
		
	}

}
