/*
 * Stand-in for the DIF flow registrator contract, bound in the IoC registry.
 */
package pt.bratevex.dif.rules.registration;

public interface IFlowRegistrator {

	void registerFlow(ClassesRegistry classesRegistry);
}
