/*
 * Stand-in for the DIF rules registrator contract, bound in the IoC registry.
 */
package pt.bratevex.dif.rules.registration;

public interface IRulesRegistrator {

	void registerRules(ClassesRegistry classesRegistry);
}
