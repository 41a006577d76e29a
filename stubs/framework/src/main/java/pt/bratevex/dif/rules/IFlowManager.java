/*
 * Stand-in for the DIF flow manager contract.
 */
package pt.bratevex.dif.rules;

import java.util.Map;

import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;

public interface IFlowManager {

	/**
	 * An instance of a registered flow class, with the parameters
	 */
	<T> T getFlowInstance(Class<T> flowClass, Map<String, Object> parameters) throws MissingContextException, FlowException;
}
