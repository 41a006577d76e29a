/*
 * Stand-in for the DIF settings reader contract.
 */
package pt.bratevex.utils.config;

/**
 * Reads a configuration class from the settings.
 */
public interface IConfigurations {

	/**
	 * Reads the configuration from the section named by the class's ConfigID and ConfigSectionID annotations.
	 */
	<T> T readConfiguration(Class<T> clazz) throws ConfigurationException;

	/**
	 * Reads the configuration from the given configuration ID and section.
	 */
	<T> T readConfiguration(String configID, String sectionID, Class<T> clazz) throws ConfigurationException;
}
