/*
 * The example's business module: the caller's part of a payment, whose business process succeeds.
 */
package example;

import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.BusinessProcessResult;
import pt.bratevex.dif.ecommerce.ECommerceBusinessDefinition;
import pt.bratevex.model.data.dif.EcommercePayments;

@ECommerceBusinessDefinition(fullId = "ExampleBusiness", shortId = "EXAMPLE")
public class ExampleBusiness extends AbstractECommerceBusinessImpl {

	@Override
	public BusinessProcessResult processPayment(EcommercePayments ePaymentRecord) {
		return new BusinessProcessResult(true, null);
	}
}
