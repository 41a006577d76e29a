/*
 * Stand-in for the DIF dataset sort modes.
 */
package pt.bratevex.dif.model.dataset;

/**
 * The direction of a sort
 */
public enum SortMode {
	ASCENDING,
	DESCENDING
}
