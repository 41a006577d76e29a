/*
 * Stand-in for the DIF host's own IoC bindings.
 */
package pt.bratevex.dif.host;

import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class HostModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IDEMManager.class, HostDEMManager.class).asSingleton();
	}
}
