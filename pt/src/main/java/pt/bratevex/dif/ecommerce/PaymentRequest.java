/*
 * Carries the data of one payment request from a business implementation to an ecommerce
 * processor. The constructor and setCreator are package-private, so only code in this package can
 * build a request and set its creator, as newPaymentRequest in AbstractECommerceBusinessImpl does
 * with the business's full identifier. initWebPayment copies the amount, business context, creator
 * and payment context into the new payment record and then passes the whole request to the
 * processor's doInit.
 */
package pt.bratevex.dif.ecommerce;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.utils.ObjectFormatter;

public class PaymentRequest {

	/**
	 * Stored as the record's payment value at init; processWebPayment later compares it with the
	 * amount the processor reports and notes any difference.
	 */
	private BigDecimal amount;
	/**
	 * Copied onto the payment record and, after a successful doProcess, onto the execution result.
	 */
	private String businessContext;
	protected String buyerAddress;
	protected String buyerAddressCity;
	protected String buyerAddressPostalCode;
	protected String buyerCardCVV2Code;
	protected String buyerCardExpirationDate;
	protected String buyerCardNumber;
	protected String buyerEmail;
	protected String buyerFirstName;  
	protected String buyerLastName;
	protected String buyerTelefone;
	private String cancelURL;
	/**
	 * Final and set once; it is null when the request is made through the no-argument
	 * newPaymentRequest.
	 */
	private final IDIFContext context;
	private String country;
	/**
	 * The creator of the payment request. Defined by the creator of this object
	 */
	private String creator;
	private Long currency;
	/**
	 * Processor specific values of the request (an MB WAY phone, a reference's entity and dates...).
	 * The payment record keeps them, with the ones the processor adds at init.
	 */
	private Map<String, String> paymentContext = new LinkedHashMap<String, String>();
	private String returnURL;

	/**
	 * Package-private, so requests outside this package come from an IECommerceBusiness's
	 * newPaymentRequest.
	 */
	PaymentRequest(IDIFContext context) {
		this.context = context;
	}

	public BigDecimal getAmount() {
		return this.amount;
	}

	/**
	 * The business context is a string that identifies the context of the business operation performed that leads 
	 * to the payment request 
	 */
	public String getBusinessContext() {
		return this.businessContext;
	}

	public String getBuyerAddress() {
		return this.buyerAddress;
	}

	public String getBuyerAddressCity() {
		return this.buyerAddressCity;
	}

	public String getBuyerAddressPostalCode() {
		return this.buyerAddressPostalCode;
	}

	public String getBuyerCardCVV2Code() {
		return this.buyerCardCVV2Code;
	}

	public String getBuyerCardExpirationDate() {
		return this.buyerCardExpirationDate;
	}

	public String getBuyerCardNumber() {
		return this.buyerCardNumber;
	}
	
	public String getBuyerEmail() {
		return this.buyerEmail;
	}

	public String getBuyerFirstName() {
		return this.buyerFirstName;
	}

	public String getBuyerLastName() {
		return this.buyerLastName;
	}

	public String getBuyerTelefone() {
		return this.buyerTelefone;
	}

	public String getCancelURL() {
		return this.cancelURL;
	}

	public IDIFContext getContext() {
		return context;
	}

	public String getCountry() {
		return this.country;
	}

	public String getCreator() {
		return creator;
	}

	public Long getCurrency() {
		return this.currency;
	}

	/**
	 * Returns the map itself rather than a copy, so entries added through it, including those
	 * added by doInit, are saved on the record.
	 */
	public Map<String, String> getPaymentContext() {
		return paymentContext;
	}

	public String getReturnURL() {
		return this.returnURL;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setBusinessContext(String businessContext) {
		this.businessContext = businessContext;
	}
	
	public void setBuyerAddress(String buyerAddress) {
		this.buyerAddress = buyerAddress;
	}
	
	public void setBuyerAddressCity(String buyerAddressCity) {
		this.buyerAddressCity = buyerAddressCity;
	}
	 
	public void setBuyerAddressPostalCode(String buyerAddressPostalCode) {
		this.buyerAddressPostalCode = buyerAddressPostalCode;
	}
	
	public void setBuyerCardCVV2Code(String buyerCardCVV2Code) {
		this.buyerCardCVV2Code = buyerCardCVV2Code;
	}	
	
	public void setBuyerCardExpirationDate(String buyerCardExpirationDate) {
		this.buyerCardExpirationDate = buyerCardExpirationDate;
	}
	
	public void setBuyerCardNumber(String buyerCardNumber) {
		this.buyerCardNumber = buyerCardNumber;
	} 
	
	public void setBuyerEmail(String buyerEmail) {
		this.buyerEmail = buyerEmail;
	}
	
	public void setBuyerFirstName(String buyerFirstName) {
		this.buyerFirstName = buyerFirstName;
	}
	
	public void setBuyerLastName(String buyerLastName) {
		this.buyerLastName = buyerLastName;
	}
	
	public void setBuyerTelefone(String buyerTelefone) {
		this.buyerTelefone = buyerTelefone;
	}
	
	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Package-private so that only package code, such as newPaymentRequest, sets the value that
	 * becomes the record's creator.
	 */
	void setCreator(String creator) {
		this.creator = creator;	
	}

	public void setCurrency(Long currency) {
		this.currency = currency;
	}
	
	/**
	 * Replaces the ordered default map; a null map makes initWebPayment throw a
	 * NullPointerException when it builds the record's context.
	 */
	public void setPaymentContext(Map<String, String> paymentContext) {
		this.paymentContext = paymentContext;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	/**
	 * Lists the fields by name through ObjectFormatter; the card number, expiration date, CVV2,
	 * country and payment context are not included.
	 */
	public String toString() {
		ObjectFormatter formater = new ObjectFormatter();
		formater.addItem("businessContext", this.businessContext);
		formater.addItem("amount", this.amount);
		formater.addItem("buyerAddress", this.buyerAddress);
		formater.addItem("buyerAddressPostalCode", this.buyerAddressPostalCode);
		formater.addItem("buyerAddressCity", this.buyerAddressCity);
		formater.addItem("buyerEmail", this.buyerEmail);
		formater.addItem("buyerFirstName", this.buyerFirstName);
		formater.addItem("buyerLastName", this.buyerLastName);
		formater.addItem("buyerTelefone", this.buyerTelefone);
		formater.addItem("creator", this.creator);
		formater.addItem("currency", this.currency);
		formater.addItem("returnURL", this.returnURL);
		formater.addItem("cancelURL", this.cancelURL);
	
	return formater.getFormatedObject();
	}
}
