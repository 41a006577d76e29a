/*
 * Stand-in for the DIF flow base class: a flow instance holds the parameters it was created with.
 */
package pt.bratevex.dif.rules.objects.flow;

import java.util.Map;

public abstract class AbstractFlow {

	private Map<String, Object> parameters;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
