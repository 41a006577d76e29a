/*
 * Stand-in for the DIF framework's IDEMManager: gives the loaded entities (applications).
 */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IApplication;

/**
 * Gives the loaded entities
 */
public interface IDEMManager {

	/**
	 * @param applicationID the application's ID
	 * @return the application, or null when none is loaded with the ID
	 */
	IApplication getApplication(String applicationID);
}
