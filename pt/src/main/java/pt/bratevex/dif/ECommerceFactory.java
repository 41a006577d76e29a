/*
 * Picks the IECommerce implementation for a payment type by name from the DIF IoC registry. For
 * the SIBS card, SIBS real-time reference and MB WAY types, it first checks whether the SPG
 * authentication configuration for configurationId is active. If it is, the matching SPG2
 * implementation is looked up instead. Any other type is looked up under its own name.
 */
package pt.bratevex.dif;

import pt.bratevex.dif.ecommerce.ECommerceImplementations;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.impl.spg.SPGAuthenticationConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;

public class ECommerceFactory {
	
	public static IECommerce<?> getImplementation(String paymentType, String configurationId) {
		
		IECommerce<?> impl = null;
		
		try {
			
			// When SPG is active, the SIBS processors are served by their SPG2 counterparts
			if( paymentType.equals(ECommerceImplementations.ECOMMERCE_SIBSOPP)) {
				
				// The active flag is read on every call, from the configuration cached for
				// configurationId, so a change to the stored settings applies only after a restart.
				if( SPGAuthenticationConfigurations.getInstance(configurationId).getActive()) {
					impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, "ECOMMERCE_SPG2_CREDIT_CARD");
				}else {
					impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, ECommerceImplementations.ECOMMERCE_SIBSOPP);
				}
			}else if( paymentType.equals(ECommerceImplementations.ECOMMERCE_SIBSOPP_REFMB_REALTIME)) {
				
				if( SPGAuthenticationConfigurations.getInstance(configurationId).getActive()) {
					impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, "ECOMMERCE_SPG2_REFMB");
				}else {
					impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, ECommerceImplementations.ECOMMERCE_SIBSOPP_REFMB_REALTIME);
				}
			}else if( paymentType.equals(ECommerceImplementations.ECOMMERCE_MBWAY)) {
			
				if( SPGAuthenticationConfigurations.getInstance(configurationId).getActive()) {
					impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, "ECOMMERCE_SPG2_MBWAY");
				}else {
					impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, ECommerceImplementations.ECOMMERCE_MBWAY);
				}
			}else {			
				// Other types, SPG2 names passed directly among them, resolve to the registry
				// entry with exactly that name.
				impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, paymentType.toString());
			}
			
		} catch (ConfigurationException e) {
			// A ConfigurationException from the SPG settings or the registry lookup is rethrown
			// unchecked, so callers need not declare it.
			throw new RuntimeException(e);
		}
		
		return impl;
	}
}
