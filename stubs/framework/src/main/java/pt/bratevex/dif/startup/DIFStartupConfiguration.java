/*
 * Stand-in for the DIF framework's DIFStartupConfiguration: the run modes the framework was started
 * in. Settings are read from the system properties, else from the class path resource
 * "dif.properties" when present.
 */
package pt.bratevex.dif.startup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The framework's run modes (settings dif.developerMode, dif.demoMode, dif.testingMode; all false
 * by default)
 */
public class DIFStartupConfiguration {

	private static Properties settings;

	/**
	 * @return the setting's value: the system property of that name, else the "dif.properties"
	 *         entry, else the default value
	 */
	static synchronized String getSetting(String name, String defaultValue) {
		if (settings == null) {
			settings = new Properties();

			try (InputStream in = DIFStartupConfiguration.class.getClassLoader().getResourceAsStream("dif.properties")) {
				if (in != null)
					settings.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("dif.properties could not be read: " + e.getMessage(), e);
			}
		}

		return System.getProperty(name, settings.getProperty(name, defaultValue));
	}

	/**
	 * @return true when the framework runs in developer mode
	 */
	public static boolean getDeveloperMode() {
		return Boolean.parseBoolean(getSetting("dif.developerMode", "false").trim());
	}

	/**
	 * @return true when the framework runs in demo mode
	 */
	public static boolean getDemoMode() {
		return Boolean.parseBoolean(getSetting("dif.demoMode", "false").trim());
	}

	/**
	 * @return true when the framework runs in testing mode
	 */
	public static boolean getTestingMode() {
		return Boolean.parseBoolean(getSetting("dif.testingMode", "false").trim());
	}
}
