/*
 * Stand-in for the DIF framework's IDIFRequest: the request a stage is run for, with its
 * parameters, attributes, REST action and client.
 */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;

/**
 * A request made to a stage
 */
public interface IDIFRequest {

	/**
	 * @param name the parameter name
	 * @return the parameter's value, or null
	 */
	Object getParameter(String name);

	/**
	 * @return every parameter of the request, by name
	 */
	Map<String, Object> getParameters();

	/**
	 * @param name the attribute name ("originalRequest" gives the servlet request)
	 * @return the attribute's value, or null
	 */
	Object getAttribute(String name);

	/**
	 * @return the REST action the request asks for
	 */
	RESTAction getRestAction();

	/**
	 * @return the client that made the request
	 */
	IDIFClient getClient();
}
