/*
 * Stand-in for the Payline SDK's web payment request. Only the members the Redunicre processor
 * sets; WebPaymentAPI sends it as the JSON body of POST <service URL>/doWebPayment.
 */
package com.experian.payline.ws.impl;

/**
 * A request to open a web payment, where the customer is sent to pay.
 */
public class DoWebPaymentRequest {

	/**
	 * The amount in cents
	 */
	private Long	amount;

	/**
	 * Where the customer goes when he cancels the payment
	 */
	private String	cancelURL;

	/**
	 * The merchant's card contract
	 */
	private String	contractNumber;

	/**
	 * The ISO 4217 numeric code of the currency ("978" for the euro)
	 */
	private String	currency;

	/**
	 * The merchant's reference of the order
	 */
	private String	orderRef;

	/**
	 * Where the customer goes after paying
	 */
	private String	returnURL;

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public String getCancelURL() {
		return cancelURL;
	}

	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getOrderRef() {
		return orderRef;
	}

	public void setOrderRef(String orderRef) {
		this.orderRef = orderRef;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}
}
