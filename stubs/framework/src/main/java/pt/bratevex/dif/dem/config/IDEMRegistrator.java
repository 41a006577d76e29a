/*
 * Stand-in for the DIF framework's IDEMRegistrator: what a module registers its entities
 * (applications, services, stages) with.
 */
package pt.bratevex.dif.dem.config;

/**
 * Takes the packages where entities are found
 */
public interface IDEMRegistrator {

	/**
	 * Registers a package whose classes (and sub-packages' classes) are searched for entities
	 *
	 * @param packageName the package name
	 */
	void registerMetaModelPackage(String packageName);
}
