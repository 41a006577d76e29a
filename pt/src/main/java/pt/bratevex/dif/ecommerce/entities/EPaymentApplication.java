/*
 * Registers the DIF ePayment application. At start-up it schedules one AutoRevoverPayment job for
 * each IECommerce implementation in the registry, passing that implementation's registry key to
 * the job.
 */
package pt.bratevex.dif.ecommerce.entities;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.jobs.AutoRevoverPayment;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;

@ApplicationDefinition(id = "difepayment", name = "DIF ePayment Services", provider = "dif")
public class EPaymentApplication {
	
	/**
	 * Starts the payments recovery job of each bound processor
	 */
	@Init
	public void init() throws Exception {
		// With no implementations bound, no job is added. An exception from addJob stops the loop
		// and leaves init.
		for (String ecommerceProcessor : DIFIoCRegistry.getRegistry().getImplementationsMap(IECommerce.class).keySet()) {
			DIFJobsManager.addJob(new AutoRevoverPayment(ecommerceProcessor));
		}
	}
	
}
