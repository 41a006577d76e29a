/*
 * Stand-in for the DIF framework's description of the client that made a request (its remote
 * address and such, as attributes).
 */
package pt.bratevex.dif.controller.interfaces;

/**
 * The client of a request
 */
public interface IDIFClient {

	/**
	 * @param name the attribute name ("ClientRemoteAddress" gives the caller's IP)
	 * @return the attribute's value, or null
	 */
	Object getAttribute(String name);
}
