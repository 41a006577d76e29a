/*
 * Stand-in for the DIF dataset SQL filter.
 */
package pt.bratevex.dif.model.dataset;

/**
 * A SQL condition whose {placeholder}s stand for the columns of attributes. The aliases are pairs
 * of placeholder and attribute.
 */
public class FilterExtendedSQL extends Filter {

	private final String sql;
	private final String[] aliases;

	public FilterExtendedSQL(String sql, String[] aliases) {
		super(null, FilterType.SQL);
		this.sql = sql;
		this.aliases = aliases;
	}

	public String getSql() {
		return sql;
	}

	public String[] getAliases() {
		return aliases;
	}
}
