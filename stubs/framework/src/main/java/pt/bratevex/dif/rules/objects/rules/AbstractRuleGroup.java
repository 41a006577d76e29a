/*
 * Stand-in for the DIF rule group base class: a rule group instance holds the parameters it was
 * created with.
 */
package pt.bratevex.dif.rules.objects.rules;

import java.util.Map;

public abstract class AbstractRuleGroup {

	private Map<String, Object> parameters;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
