/*
 * Adds the PaymentFlow class to the classes registry it is given; ECommerceModule binds this under
 * the id PaymentFlows.
 */
package pt.bratevex.dif.ecommerce.ioc;

import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IFlowRegistrator;
import pt.bratevex.model.rules.PaymentFlow;

public class PaymentFlowRegistrator implements IFlowRegistrator {

	@Override
	public void registerFlow(ClassesRegistry classesRegistry) {
		classesRegistry.addClass(PaymentFlow.class);
	}

}
