/*
 * Stand-in for the DIF framework's IDIFContext: what a stage sees of the call that runs it (request,
 * session, response status and headers, results handed to the view).
 */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.DIFResponseStatus;

/**
 * The context of one stage execution
 */
public interface IDIFContext {

	/**
	 * @return the request being served
	 */
	IDIFRequest getRequest();

	/**
	 * @return the session of the request
	 */
	IDIFSession getSession();

	/**
	 * @return the status the response will be sent with
	 */
	DIFResponseStatus getResponseStatus();

	/**
	 * @param responseStatus the status the response will be sent with
	 */
	void setResponseStatus(DIFResponseStatus responseStatus);

	/**
	 * Adds a header to the HTTP response
	 *
	 * @param name  the header name
	 * @param value the header value
	 */
	void addHTTPHeader(String name, String value);

	/**
	 * Hands a value to the stage's view
	 *
	 * @param key   the name the view reads it by
	 * @param value the value
	 */
	void addStageResult(String key, Object value);

	/**
	 * @return the values handed to the stage's view, by name
	 */
	Map<String, Object> getStageResults();
}
