/*
 * Stand-in for the DIF framework's own IoC bindings: the services the project looks up.
 */
package pt.bratevex.dif.ioc;

import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.RulesManager;
import pt.bratevex.dif.utils.logging.ErrorLogManagerImpl;
import pt.bratevex.dif.utils.logging.IErrorLogManager;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.PropertiesConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFFrameworkModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IConfigurations.class, PropertiesConfigurations.class).asSingleton();
		binder.bind(IFlowManager.class, RulesManager.class).asSingleton();
		binder.bind(IRulesManager.class, RulesManager.class).asSingleton();
		binder.bind(IErrorLogManager.class, ErrorLogManagerImpl.class).asSingleton();
	}
}
