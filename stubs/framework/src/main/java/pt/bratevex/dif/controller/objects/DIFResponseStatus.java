/*
 * Stand-in for the DIF framework's DIFResponseStatus: the statuses a stage can answer with, each
 * with its HTTP code.
 */
package pt.bratevex.dif.controller.objects;

/**
 * The status of a stage's response
 */
public enum DIFResponseStatus {

	SUCCESS(200),
	BAD_REQUEST(400),
	UNAUTHORIZED(401);

	private final int httpCode;

	DIFResponseStatus(int httpCode) {
		this.httpCode = httpCode;
	}

	/**
	 * @return the HTTP status code
	 */
	public int getHttpCode() {
		return httpCode;
	}
}
