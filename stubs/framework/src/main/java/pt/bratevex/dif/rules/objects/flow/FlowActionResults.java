/*
 * Stand-in for the DIF flow action result states.
 */
package pt.bratevex.dif.rules.objects.flow;

public enum FlowActionResults {
	SUCCESS,
	FAILED
}
