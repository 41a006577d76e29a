/*
 * The example's IoC module: binds its business module and its entities, as each business module
 * that calls the ecommerce library does.
 */
package example;

import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class ExampleModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		AbstractECommerceBusinessImpl.bindIoC(binder, ExampleBusiness.class);
		binder.bind(IEntityRegistration.class, ExampleEntities.class).withId("ExampleEntities");
	}
}
