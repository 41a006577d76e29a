/*
 * Stand-in for the DIF framework's description of a loaded application, as the DEM manager gives
 * it.
 */
package pt.bratevex.dif.dem.interfaces;

/**
 * A loaded application
 */
public interface IApplication {

	/**
	 * @return whether the application is registered (marked @Registrable) to run
	 */
	boolean isRegistered();
}
