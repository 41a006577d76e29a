/*
 * The example's entities: registers its stages' package, as each business module does.
 */
package example;

import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.config.IEntityRegistration;

public class ExampleEntities implements IEntityRegistration {

	@Override
	public void registerEntitys(IDEMRegistrator registrator) {
		registrator.registerMetaModelPackage("example");
	}
}
