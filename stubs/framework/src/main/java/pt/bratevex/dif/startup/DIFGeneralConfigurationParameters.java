/*
 * Stand-in for the DIF framework's DIFGeneralConfigurationParameters: general settings of the
 * installation, read from the settings.
 */
package pt.bratevex.dif.startup;

/**
 * General settings of the installation
 */
public class DIFGeneralConfigurationParameters {

	private static final DIFGeneralConfigurationParameters instance = new DIFGeneralConfigurationParameters();

	/**
	 * @return the general settings
	 */
	public static DIFGeneralConfigurationParameters getInstance() {
		return instance;
	}

	/**
	 * @return the name of the client the installation is for (setting dif.client, default "DIF")
	 */
	public String getClient() {
		return DIFStartupConfiguration.getSetting("dif.client", "DIF");
	}

	/**
	 * @return the address the application is served at, ending with "/" (setting dif.baseURL,
	 *         default "http://localhost:8080/")
	 */
	public String getBaseURL() {
		String baseURL = DIFStartupConfiguration.getSetting("dif.baseURL", "http://localhost:8080/").trim();

		return baseURL.endsWith("/") ? baseURL : baseURL + "/";
	}
}
