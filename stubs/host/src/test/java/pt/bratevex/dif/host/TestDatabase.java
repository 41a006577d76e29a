package pt.bratevex.dif.host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * Starts the program once per test run on a new, empty database: the one of the settings, dif
 * (the given SQL names it)
 */
public class TestDatabase {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			Properties settings = PropertiesConfigurations.getSettings();
			// The TPA Virtual merchant's client certificate, named from the tests' folder
			settings.setProperty("dif2/ECommerce/TPAVirtual/homologationModeCertificatePath", System.getProperty("javax.net.ssl.trustStore"));
			try (Connection connection = DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"), settings.getProperty("db.password"))) {
				String database = connection.getCatalog();
				connection.createStatement().execute("DROP DATABASE " + database);
				connection.createStatement().execute("CREATE DATABASE " + database);
			}
			DIFHost.startup();
			started = true;
		}
	}
}
