/*
 * Stand-in for the DIF framework's IEntityRegistration: the IoC contract through which a module
 * registers its entity packages.
 */
package pt.bratevex.dif.dem.config;

/**
 * Registers a module's entity packages
 */
public interface IEntityRegistration {

	/**
	 * Registers the module's entity packages
	 *
	 * @param registrator what the packages are registered with
	 */
	void registerEntitys(IDEMRegistrator registrator);
}
