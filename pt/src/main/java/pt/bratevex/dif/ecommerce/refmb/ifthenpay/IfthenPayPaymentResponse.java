package pt.bratevex.dif.ecommerce.refmb.ifthenpay;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Provider response of a Multibanco reference payment: the entity and reference that were paid,
 * the amount, the payment date and the provider's key (token).
 */
public class IfthenPayPaymentResponse {

	/** The paid amount */
	private BigDecimal amount;

	/** The Multibanco entity */
	private String     entity;

	/** The Multibanco reference */
	private String     reference;

	/** The provider's key for this payment, kept as the security token */
	private String     token;

	/** When the payment was made */
	private Date       transactionDate;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

}
