/*
 * Stand-in for the DIF framework's IJSONResponse: what a stage's AJAX event answers with, sent to
 * the browser as JSON.
 */
package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * A JSON answer to an AJAX event
 */
public interface IJSONResponse {

	/**
	 * @param context the context of the event's request, whose parameters may shape the answer
	 * @return the answer, as JSON text
	 * @throws Exception when the answer cannot be made
	 */
	String toJSON(IDIFContext context) throws Exception;
}
