/*
 * Stand-in for the Payline SDK's web payment details request. Only the member the Redunicre
 * processor sets; WebPaymentAPI sends it as the JSON body of POST <service URL>/getWebPaymentDetails.
 */
package com.experian.payline.ws.impl;

/**
 * A request for the details of a web payment, by its token.
 */
public class GetWebPaymentDetailsRequest {

	/**
	 * The token of the web payment
	 */
	private String	token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
