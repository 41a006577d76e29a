/*
 * Adds the PaymentRules class to the classes registry it is given; ECommerceModule binds this
 * under the id PaymentRules.
 */
package pt.bratevex.dif.ecommerce.ioc;

import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;
import pt.bratevex.model.rules.PaymentRules;

public class PaymentRulesRegistrator implements IRulesRegistrator {

	@Override
	public void registerRules(ClassesRegistry classesRegistry) {
		classesRegistry.addClass(PaymentRules.class);
	}

}
