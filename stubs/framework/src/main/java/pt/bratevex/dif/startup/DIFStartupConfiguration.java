/*
 * Stand-in for the DIF framework's DIFStartupConfiguration: the run modes the framework was started
 * in, read from the settings.
 */
package pt.bratevex.dif.startup;

import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The framework's run modes (settings dif.developerMode, dif.demoMode, dif.testingMode; all false
 * by default)
 */
public class DIFStartupConfiguration {

	/**
	 * @return the setting's value, else the default value
	 */
	static String getSetting(String name, String defaultValue) {
		return PropertiesConfigurations.getSettings().getProperty(name, defaultValue);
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
