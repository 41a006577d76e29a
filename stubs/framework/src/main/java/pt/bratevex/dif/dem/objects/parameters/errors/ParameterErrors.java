/*
 * Stand-in for the DIF framework's ParameterErrors: the errors found in a stage's parameters
 * (constraints not met), by parameter.
 */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The errors of a stage's parameters
 */
public class ParameterErrors {

	private final Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();

	/**
	 * Records an error of a parameter
	 *
	 * @param parameterID the parameter's ID
	 * @param message     what is wrong
	 */
	public void addParameterError(String parameterID, String message) {
		errors.computeIfAbsent(parameterID, id -> new ArrayList<String>()).add(message);
	}

	/**
	 * @return whether any parameter has an error
	 */
	public boolean hasErrors() {
		return !errors.isEmpty();
	}
}
