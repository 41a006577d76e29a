/*
 * Stand-in for the DIF framework's RESTAction: the REST action a request asks for, after its HTTP
 * method.
 */
package pt.bratevex.dif.controller.objects;

/**
 * A REST action
 */
public enum RESTAction {
	GET,
	POST,
	PUT,
	DELETE
}
