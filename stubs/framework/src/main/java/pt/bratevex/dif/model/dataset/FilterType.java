/*
 * Stand-in for the DIF dataset filter types.
 */
package pt.bratevex.dif.model.dataset;

/**
 * How a filter compares its attribute
 */
public enum FilterType {
	/** Equal to the value */
	EQUALS,
	/** Contains the value */
	LIKE,
	/** One of the comma separated values */
	IN,
	/** Between the two values, both included */
	BETWEEN,
	/** Lesser than the value */
	LESSER_THAN,
	/** Has no value */
	IS_NULL,
	/** A SQL condition (FilterExtendedSQL) */
	SQL
}
