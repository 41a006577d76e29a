/*
 * Supplies the model's IoC configuration: configure binds IECommerceService to
 * ECommerceServiceImpl as a singleton, so consumers get the service through the container.
 */
package pt.bratevex.model;

import pt.bratevex.model.impl.ECommerceServiceImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * IoC Module for model
 *
 */
public class DIFModelModule implements IIoCModule {

	public DIFModelModule() {

	}

	@Override
	public void configure(IoCBinder binder) {
	   		
		binder
			.bind(IECommerceService.class, ECommerceServiceImpl.class)
			.asSingleton();
		
	}

}
