/*
 * Stand-in for the database dialect of the DIF host's Hibernate setup, for MariaDB: a broken
 * constraint is named "<database>.<key>", as the host's database names it, so the module can tell
 * which unique key a duplicate broke.
 */
package pt.bratevex.dif.model.hibernate;

import java.sql.SQLException;

import org.hibernate.dialect.MySQL5InnoDBDialect;
import org.hibernate.exception.TemplatedViolatedConstraintNameExtracter;
import org.hibernate.exception.ViolatedConstraintNameExtracter;

/**
 * MySQL5InnoDBDialect, naming the key of a duplicate entry in the "dif" database
 */
public class MariaDBDialect extends MySQL5InnoDBDialect {

	@Override
	public ViolatedConstraintNameExtracter getViolatedConstraintNameExtracter() {
		return new TemplatedViolatedConstraintNameExtracter() {

			@Override
			public String extractConstraintName(SQLException e) {
				String key = extractUsingTemplate("for key '", "'", e.getMessage());
				return key == null ? null : "dif." + key;
			}
		};
	}
}
