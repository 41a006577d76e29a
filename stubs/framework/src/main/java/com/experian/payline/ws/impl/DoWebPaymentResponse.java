/*
 * Stand-in for the Payline SDK's web payment response. Only the members the Redunicre processor
 * reads; WebPaymentAPI reads it from the JSON answer of POST <service URL>/doWebPayment.
 */
package com.experian.payline.ws.impl;

/**
 * The answer to a web payment request: the result and, on "00000", the token of the web payment
 * and the URL where the customer pays.
 */
public class DoWebPaymentResponse {

	/**
	 * Where the customer goes to pay
	 */
	private String	redirectURL;

	/**
	 * The result code; "00000" when the web payment was opened
	 */
	private String	resultCode;

	/**
	 * The long description of the result
	 */
	private String	resultLongMessage;

	/**
	 * The short description of the result
	 */
	private String	resultShortMessage;

	/**
	 * The token of the web payment
	 */
	private String	token;

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultLongMessage() {
		return resultLongMessage;
	}

	public void setResultLongMessage(String resultLongMessage) {
		this.resultLongMessage = resultLongMessage;
	}

	public String getResultShortMessage() {
		return resultShortMessage;
	}

	public void setResultShortMessage(String resultShortMessage) {
		this.resultShortMessage = resultShortMessage;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
