/*
 * Maps one payment row. It records who created the payment, the business id and context, the
 * processor and configuration, the value, the status and its message, the provider's token, the
 * transaction and authorisation ids, the redirect URL and the lifecycle dates. The Fields enum
 * names each mapped property and feeds the DAO's criteria and HQL. The mapping annotations sit on
 * the getters, so Hibernate reads and writes the entity through its getters and setters.
 */
package pt.bratevex.model.data.dif;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * An online payment record, stored in Ecommerce_Payments
 */
@Entity
@Table(name = "Ecommerce_Payments")
public class EcommercePayments implements IBeanAttributes {

	/**
	 * The entity's fields; toString() gives the property name
	 */
	public enum Fields {
		/**
		 * ID is the only primary key property; getPKFieldListAsString returns just this one.
		 */
		ID("id"),
		BUSINESSID("businessId"),
		CREATOR("creator"),
		BUSINESSCONTEXT("businessContext"),
		ECOMMERCEPROCESSOR("ecommerceProcessor"),
		PAYMENTVALUE("paymentValue"),
		STATUS("status"),
		STATUSMESSAGE("statusMessage"),
		SECURITYTOKEN("securityToken"),
		DATECREATION("dateCreation"),
		DATERECEIVED("dateReceived"),
		DATEPROCESSED("dateProcessed"),
		TRANSACTIONDATE("transactionDate"),
		TRANSACTIONID("transactionId"),
		AUTHORIZATIONID("authorizationId"),
		REDIRECTURL("redirectUrl"),
		CONFIGURATIONID("configurationId"),
		/**
		 * PAYMENTCONTEXT, DATELIMIT and SENTONREPORT have no exact-match finder in the DAO, though
		 * findByFieldParcial can still search them.
		 */
		PAYMENTCONTEXT("paymentContext"),
		DATELIMIT("dateLimit"),
		SENTONREPORT("sentOnReport");

		private final String property;

		Fields(String property) {
			this.property = property;
		}

		@Override
		public String toString() {
			// Returns the bean property name, so BUSINESSID gives "businessId". That name must
			// match a getter here or the DAO's queries fail.
			return property;
		}
	}

	/**
	 * The comma separated list of the primary key fields
	 */
	public static String getPKFieldListAsString() {
		// With a single key field the list is one name, "id", with no comma.
		return Fields.ID.toString();
	}

	/**
	 * The dataset of this entity
	 */
	public static IDataSet<EcommercePayments> getDataSetInstance() {
		// Looks up IECommerceService in the IoC registry on each call and asks it for the dataset,
		// so an implementation must be registered.
		return DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet();
	}

	/**
	 * Null until the row is inserted, then filled from the database identity column.
	 */
	private Long id;
	private String businessId;
	private String creator;
	private String businessContext;
	private String ecommerceProcessor;
	private BigDecimal paymentValue;
	private String status;
	private String statusMessage;
	private String securityToken;
	private Timestamp dateCreation;
	private Timestamp dateReceived;
	private Timestamp dateProcessed;
	private Timestamp transactionDate;
	private String transactionId;
	private String authorizationId;
	private String redirectUrl;
	private String configurationId;
	private String paymentContext;
	private Date dateLimit;
	/**
	 * New instances start as not sent; a loaded row replaces this with the column's value through
	 * the setter.
	 */
	private Boolean sentOnReport = Boolean.FALSE;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "BUSINESS_ID")
	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	@Column(name = "CREATOR")
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Column(name = "BUSINESS_CONTEXT")
	public String getBusinessContext() {
		return businessContext;
	}

	public void setBusinessContext(String businessContext) {
		this.businessContext = businessContext;
	}

	@Column(name = "ECOMMERCE_PROCESSOR")
	public String getEcommerceProcessor() {
		return ecommerceProcessor;
	}

	public void setEcommerceProcessor(String ecommerceProcessor) {
		this.ecommerceProcessor = ecommerceProcessor;
	}

	/**
	 * BigDecimal keeps the payment's exact decimal value, with no binary rounding.
	 */
	@Column(name = "PAYMENT_VALUE")
	public BigDecimal getPaymentValue() {
		return paymentValue;
	}

	public void setPaymentValue(BigDecimal paymentValue) {
		this.paymentValue = paymentValue;
	}

	@Column(name = "STATUS")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Column(name = "STATUS_MESSAGE")
	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	@Column(name = "SECURITY_TOKEN")
	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	@Column(name = "DATE_CREATION")
	public Timestamp getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Timestamp dateCreation) {
		this.dateCreation = dateCreation;
	}

	@Column(name = "DATE_RECEIVED")
	public Timestamp getDateReceived() {
		return dateReceived;
	}

	public void setDateReceived(Timestamp dateReceived) {
		this.dateReceived = dateReceived;
	}

	@Column(name = "DATE_PROCESSED")
	public Timestamp getDateProcessed() {
		return dateProcessed;
	}

	public void setDateProcessed(Timestamp dateProcessed) {
		this.dateProcessed = dateProcessed;
	}

	@Column(name = "TRANSACTION_DATE")
	public Timestamp getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Timestamp transactionDate) {
		this.transactionDate = transactionDate;
	}

	@Column(name = "TRANSACTION_ID")
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Column(name = "AUTHORIZATION_ID")
	public String getAuthorizationId() {
		return authorizationId;
	}

	public void setAuthorizationId(String authorizationId) {
		this.authorizationId = authorizationId;
	}

	@Column(name = "REDIRECT_URL")
	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	@Column(name = "CONFIGURATION_ID")
	public String getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}

	@Column(name = "PAYMENT_CONTEXT")
	public String getPaymentContext() {
		return paymentContext;
	}

	public void setPaymentContext(String paymentContext) {
		this.paymentContext = paymentContext;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_LIMIT")
	public Date getDateLimit() {
		return dateLimit;
	}

	public void setDateLimit(Date dateLimit) {
		this.dateLimit = dateLimit;
	}

	@Column(name = "SENT_ON_REPORT")
	public Boolean getSentOnReport() {
		return sentOnReport;
	}

	public void setSentOnReport(Boolean sentOnReport) {
		this.sentOnReport = sentOnReport;
	}
}
