/*
 * Stand-in for the DIF configuration exception: thrown when settings cannot be read.
 */
package pt.bratevex.utils.config;

/**
 * Thrown when a configuration class cannot be read from the settings.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
