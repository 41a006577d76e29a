/*
 * Stand-in for the DIF rules and flow managers: gives instances of the flow and rule group
 * classes that the bound IFlowRegistrator and IRulesRegistrator register. The classes are
 * abstract, so each instance is of a subclass made with javassist.
 */
package pt.bratevex.dif.rules;

import java.util.Map;

import javassist.util.proxy.ProxyFactory;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rules.annotations.Flow;
import pt.bratevex.dif.rules.annotations.RuleGroup;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.AbstractFlow;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IFlowRegistrator;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;

public class RulesManager implements IFlowManager, IRulesManager {

	private ClassesRegistry flows;
	private ClassesRegistry ruleGroups;

	/**
	 * The flow and rule group classes, registered on first use
	 */
	private synchronized void register() {
		if (flows == null) {
			flows = new ClassesRegistry();
			ruleGroups = new ClassesRegistry();
			for (IFlowRegistrator registrator: DIFIoCRegistry.getRegistry().getImplementations(IFlowRegistrator.class))
				registrator.registerFlow(flows);
			for (IRulesRegistrator registrator: DIFIoCRegistry.getRegistry().getImplementations(IRulesRegistrator.class))
				registrator.registerRules(ruleGroups);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T newInstance(Class<T> clazz) throws ReflectiveOperationException {
		ProxyFactory factory = new ProxyFactory();

		factory.setSuperclass(clazz);
		// A plain concrete subclass: no method is intercepted
		factory.setFilter(method -> false);
		return (T) factory.createClass().getDeclaredConstructor().newInstance();
	}

	@Override
	public <T> T getFlowInstance(Class<T> flowClass, Map<String, Object> parameters) throws FlowException {
		register();
		if (!flows.getClasses().contains(flowClass) || flowClass.getAnnotation(Flow.class) == null)
			throw new FlowException(flowClass.getName() + " is not a registered flow");
		try {
			T flow = newInstance(flowClass);
			((AbstractFlow) flow).setParameters(parameters);
			return flow;
		} catch (ReflectiveOperationException e) {
			throw new FlowException(e);
		}
	}

	@Override
	public <T> T getRuleGroupInstance(Class<T> ruleGroupClass, Map<String, Object> parameters) throws RuleGroupException {
		register();
		if (!ruleGroups.getClasses().contains(ruleGroupClass) || ruleGroupClass.getAnnotation(RuleGroup.class) == null)
			throw new RuleGroupException(ruleGroupClass.getName() + " is not a registered rule group");
		try {
			T ruleGroup = newInstance(ruleGroupClass);
			((AbstractRuleGroup) ruleGroup).setParameters(parameters);
			return ruleGroup;
		} catch (ReflectiveOperationException e) {
			throw new RuleGroupException(e);
		}
	}
}
