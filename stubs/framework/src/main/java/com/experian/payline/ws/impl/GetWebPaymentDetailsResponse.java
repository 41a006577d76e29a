/*
 * Stand-in for the Payline SDK's web payment details response. Two processors name it as their
 * provider response type; the Redunicre processor reads the members below, which WebPaymentAPI
 * fills from the JSON answer of POST <service URL>/getWebPaymentDetails.
 */
package com.experian.payline.ws.impl;

/**
 * Details of a Payline web payment.
 */
public class GetWebPaymentDetailsResponse {

	/**
	 * The amount paid, in cents
	 */
	private Long	amount;

	/**
	 * The authorisation number of the transaction
	 */
	private String	authorizationNumber;

	/**
	 * The result code: "00000" for an accepted payment, "02..." for a refused one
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
	 * The date of the transaction, as "dd/MM/yyyy HH:mm"
	 */
	private String	transactionDate;

	/**
	 * The id of the transaction
	 */
	private String	transactionId;

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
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

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
