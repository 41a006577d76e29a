/*
 * Stand-in for the DIF IoC module contract. The modules are found through java.util.ServiceLoader
 * (META-INF/services/pt.bratevex.utils.ioc.modules.IIoCModule in each jar).
 */
package pt.bratevex.utils.ioc.modules;

/**
 * A module that declares IoC bindings
 */
public interface IIoCModule {

	/**
	 * Declares the module's bindings on the binder
	 */
	void configure(IoCBinder binder);
}
