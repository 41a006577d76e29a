/*
 * Stand-in for the DIF framework's ParameterScope: where a stage parameter's value is kept.
 */
package pt.bratevex.dif.dem.objects.parameters;

/**
 * Where a parameter's value is kept
 */
public enum ParameterScope {

	/** Given by each request */
	REQUEST,

	/** Kept in the session once given */
	SESSION
}
