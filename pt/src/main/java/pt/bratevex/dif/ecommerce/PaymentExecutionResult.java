package pt.bratevex.dif.ecommerce;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The result of a processor's doInit or doProcess. It starts without success and with the payment
 * failed.
 */
public class PaymentExecutionResult<T> {

	/**
	 * The amount paid
	 */
	private BigDecimal ammount;

	/**
	 * The authorization of the payment
	 */
	private String authorizationId;

	/**
	 * The business context of the payment
	 */
	private String businessContext;

	/**
	 * The date limit to pay, when the processor sets one
	 */
	private Date dateLimit;

	/**
	 * The processor's ID of the payment
	 */
	private String id;

	/**
	 * The result message
	 */
	private String message;

	/**
	 * The message to show to the payer
	 */
	private String messageForUser;

	/**
	 * Whether the payment has really failed; a result without success that has not failed leaves the payment waiting
	 */
	private boolean paymentFailed = true;

	/**
	 * The processor's response
	 */
	private T providerResponse;

	/**
	 * The URL where the payer goes to pay
	 */
	private String redirectURL;

	/**
	 * The token that ties the processor's notifications to the payment
	 */
	private String securityToken;

	/**
	 * Whether the operation succeeded
	 */
	private boolean success;

	/**
	 * The date of the payment transaction
	 */
	private Date transactionDate;

	/**
	 * The processor's transaction ID
	 */
	private String transactionId;

	public BigDecimal getAmmount() {
		return ammount;
	}

	public void setAmmount(BigDecimal ammount) {
		this.ammount = ammount;
	}

	public String getAuthorizationId() {
		return authorizationId;
	}

	public void setAuthorizationId(String authorizationId) {
		this.authorizationId = authorizationId;
	}

	public String getBusinessContext() {
		return businessContext;
	}

	public void setBusinessContext(String businessContext) {
		this.businessContext = businessContext;
	}

	public Date getDateLimit() {
		return dateLimit;
	}

	public void setDateLimit(Date dateLimit) {
		this.dateLimit = dateLimit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageForUser() {
		return messageForUser;
	}

	public void setMessageForUser(String messageForUser) {
		this.messageForUser = messageForUser;
	}

	public boolean isPaymentFailed() {
		return paymentFailed;
	}

	public void setPaymentFailed(boolean paymentFailed) {
		this.paymentFailed = paymentFailed;
	}

	public T getProviderResponse() {
		return providerResponse;
	}

	public void setProviderResponse(T providerResponse) {
		this.providerResponse = providerResponse;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
