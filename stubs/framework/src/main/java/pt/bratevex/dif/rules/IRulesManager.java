/*
 * Stand-in for the DIF rules manager contract.
 */
package pt.bratevex.dif.rules;

import java.util.Map;

import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

public interface IRulesManager {

	/**
	 * An instance of a registered rule group class, with the parameters
	 */
	<T> T getRuleGroupInstance(Class<T> ruleGroupClass, Map<String, Object> parameters) throws MissingContextException, RuleGroupException;
}
