/*
 * Stand-in for the DIF host that loads this module: applies the schema and migrations with
 * Flyway and builds the IoC registry.
 */
package pt.bratevex.dif.host;

import java.util.Properties;

import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.util.jdbc.DriverDataSource;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * Starts the program
 */
public class DIFHost {

	private static boolean started;

	/**
	 * Applies the migrations of "migration/dif" to the database of the settings and builds the
	 * IoC registry; once per process
	 */
	public static synchronized void startup() {
		if (started)
			return;

		Properties settings = PropertiesConfigurations.getSettings();
		Flyway flyway = new Flyway();

		// Flyway knows MariaDB through its MySQL metadata
		flyway.setDataSource(new DriverDataSource("org.mariadb.jdbc.Driver", settings.getProperty("db.url") + "&useMysqlMetadata=true",
				settings.getProperty("db.user"), settings.getProperty("db.password", "")));
		flyway.setLocations("migration/dif");
		flyway.migrate();
		DIFIoCRegistry.getRegistry();
		started = true;
	}
}
