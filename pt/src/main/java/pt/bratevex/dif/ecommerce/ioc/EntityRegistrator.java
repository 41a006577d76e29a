/*
 * Hands three meta-model package names, one call each, to the DEM registrator passed in by the
 * caller.
 */
package pt.bratevex.dif.ecommerce.ioc;

import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.config.IEntityRegistration;

public class EntityRegistrator implements IEntityRegistration {
	
	@Override
	public void registerEntitys(IDEMRegistrator registrator) {
		// Packages are given as plain strings, so a renamed or missing package is not caught at
		// compile time.
		registrator.registerMetaModelPackage("pt.bratevex.dif.ecommerce.entities");
		registrator.registerMetaModelPackage("com.dorlevio.entities");		
		registrator.registerMetaModelPackage("com.Ifthenpay.entities");
	}
}
