package pt.bratevex.dif.ecommerce.paypal;

import com.paypal.api.payments.Amount;
import com.paypal.api.payments.Links;
import com.paypal.api.payments.Payer;
import com.paypal.api.payments.Payment;
import com.paypal.api.payments.PaymentExecution;
import com.paypal.api.payments.RedirectUrls;
import com.paypal.api.payments.RelatedResources;
import com.paypal.api.payments.Sale;
import com.paypal.api.payments.Transaction;
import com.paypal.base.rest.APIContext;
import com.paypal.base.rest.OAuthTokenCredential;
import com.paypal.base.rest.PayPalRESTException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * PayPal payments through the PayPal REST API. doInit creates a sale payment and gives its
 * approval link as the redirect URL, and doProcess later looks the payment up by its id (the
 * security token) and executes it once the payer has approved it.
 */
public class ECommercePayPalImpl extends AbstractECommerce<Payment> {

	private static final String	CURRENCY			= "EUR";

	private static final String	PAYMENT_APPROVED	= "approved";

	private static final String	PAYMENT_CREATED		= "created";

	/**
	 * An API context for the configured endpoint, with an access token asked for the configured
	 * client id and secret.
	 */
	private static APIContext getAPIContext(PayPalConfigurations conf) throws PayPalRESTException {
		Map<String, String> props = new HashMap<String, String>();

		props.put("service.EndPoint", conf.getProductionMode() ? conf.getProductionModeURL() : conf.getHomologationModeURL());
		props.put("clientID", conf.getClientID());
		props.put("clientSecret", conf.getClientSecret());

		String accessToken = new OAuthTokenCredential(conf.getClientID(), conf.getClientSecret(), props).getAccessToken();

		APIContext apiContext = new APIContext(accessToken);
		apiContext.setConfigurationMap(props);

		return apiContext;
	}

	/**
	 * The payer id of the payment, or null when the payer has not approved it (PayPal only fills the
	 * payer info then).
	 */
	private static String getPayerId(Payment payment) {
		if (payment == null || payment.getPayer() == null || payment.getPayer().getPayerInfo() == null) {
			return null;
		}
		return StringUtils.isBlank(payment.getPayer().getPayerInfo().getPayerId()) ? null : payment.getPayer().getPayerInfo().getPayerId();
	}

	/**
	 * The sale of an executed payment, or null when it has none.
	 */
	private static Sale getSale(Payment payment) {
		if (payment.getTransactions() != null) {
			for (Transaction transaction : payment.getTransactions()) {
				if (transaction.getRelatedResources() != null) {
					for (RelatedResources relatedResource : transaction.getRelatedResources()) {
						if (relatedResource.getSale() != null) {
							return relatedResource.getSale();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * PayPal takes the total as a string with a '.' and two decimals, whatever the default locale.
	 * For example 12.5 becomes "12.50".
	 */
	private static String toTotal(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A payment with the security token as its id and the payment value as its amount. The payer id
	 * is not known here, so doProcess takes it from the payment at PayPal.
	 */
	@Override
	public Payment createProviderResponse(Map<String, Object> params, boolean success) {
		Payment result = new Payment();
		result.setId((String) params.get("token"));

		if (params.get("paymentValue") != null) {
			Transaction transaction = new Transaction();
			transaction.setAmount(new Amount(CURRENCY, toTotal((BigDecimal) params.get("paymentValue"))));

			List<Transaction> transactions = new ArrayList<Transaction>();
			transactions.add(transaction);
			result.setTransactions(transactions);
		}
		return result;
	}

	/**
	 * Creates a sale payment for the amount in EUR, with the business ID as the transaction's custom
	 * field. The payment id becomes the security token and the "approval_url" link the redirect URL.
	 * The return and cancel URLs are the request's, else the configured ones (the cancel URL falls
	 * back to the return URL). Any error at PayPal ends in an unsuccessful result with its message.
	 */
	@Override
	public PaymentExecutionResult<Payment> doInit(PaymentRequest paymentRequest, String businessID, String configurationId) throws ConfigurationException {
		PaymentExecutionResult<Payment> result = new PaymentExecutionResult<Payment>();
		PayPalConfigurations conf = PayPalConfigurations.getInstance(configurationId);
		result.setId(businessID);
		result.setBusinessContext(paymentRequest.getBusinessContext());
		result.setSuccess(false);

		Transaction transaction = new Transaction();
		transaction.setAmount(new Amount(CURRENCY, toTotal(paymentRequest.getAmount())));
		transaction.setCustom(businessID);

		List<Transaction> transactions = new ArrayList<Transaction>();
		transactions.add(transaction);

		Payer payer = new Payer();
		payer.setPaymentMethod("paypal");

		String returnURL = StringUtils.nvl(paymentRequest.getReturnURL(), conf.getReturnURL());
		RedirectUrls redirectUrls = new RedirectUrls();
		redirectUrls.setReturnUrl(returnURL);
		redirectUrls.setCancelUrl(StringUtils.nvl(paymentRequest.getCancelURL(), StringUtils.nvl(conf.getCancelURL(), returnURL)));

		Payment payment = new Payment("sale", payer);
		payment.setTransactions(transactions);
		payment.setRedirectUrls(redirectUrls);

		try {
			Payment createdPayment = payment.create(getAPIContext(conf));
			result.setProviderResponse(createdPayment);
			result.setSecurityToken(createdPayment.getId());

			if (createdPayment.getLinks() != null) {
				for (Links link : createdPayment.getLinks()) {
					if ("approval_url".equals(link.getRel())) {
						result.setRedirectURL(link.getHref());
					}
				}
			}

			// Without an approval link the payer has nowhere to go, so the init fails.
			if (result.getRedirectURL() != null) {
				result.setSuccess(true);
			} else {
				result.setMessage("PayPal returned the payment '" + createdPayment.getId() + "' without an approval link.");
			}
		} catch (PayPalRESTException e) {
			e.printStackTrace();
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets the payment by the security token. A payment that is still "created" is executed when the
	 * payer has approved it, with the payer id of the provider response when it has one, else with
	 * the payer id PayPal holds. An "approved" payment is a success, with its sale id as the
	 * transaction id, the sale's date and the payment amount. A payment the payer has not approved
	 * yet stays waiting (PayPal shows one the payer cancelled the same way), one that failed is a
	 * failed payment with the reason as the message. An error talking to PayPal leaves the payment
	 * waiting.
	 */
	@Override
	public PaymentExecutionResult<Payment> doProcess(String businessID, String securityToken, String configurationId, Payment providerResponse) {
		PaymentExecutionResult<Payment> result = new PaymentExecutionResult<Payment>();
		result.setId(businessID);
		result.setSecurityToken(securityToken);
		result.setSuccess(false);

		try {
			APIContext apiContext = getAPIContext(PayPalConfigurations.getInstance(configurationId));
			Payment payment = Payment.get(apiContext, securityToken);

			if (PAYMENT_CREATED.equals(payment.getState())) {
				String payerId = StringUtils.nvl(getPayerId(providerResponse), getPayerId(payment));

				if (payerId != null) {
					PaymentExecution paymentExecution = new PaymentExecution();
					paymentExecution.setPayerId(payerId);
					payment = payment.execute(apiContext, paymentExecution);
				}
			}
			result.setProviderResponse(payment);

			Sale sale = getSale(payment);

			if (PAYMENT_APPROVED.equals(payment.getState()) && sale != null) {
				result.setSuccess(true);
				result.setPaymentFailed(false);
				result.setTransactionId(sale.getId());
				result.setAmmount(new BigDecimal(payment.getTransactions().get(0).getAmount().getTotal()));

				// The sale's create time is ISO 8601, as "2024-05-01T10:15:30Z". Without it, or
				// when it does not parse, the date is now.
				Date transactionDate = new Date();
				if (sale.getCreateTime() != null) {
					try {
						transactionDate = Date.from(OffsetDateTime.parse(sale.getCreateTime()).toInstant());
					} catch (DateTimeParseException e) {
						e.printStackTrace();
					}
				}
				result.setTransactionDate(transactionDate);
			} else if (PAYMENT_CREATED.equals(payment.getState())) {
				result.setPaymentFailed(false);
				result.setMessage("The PayPal payment '" + securityToken + "' has not been approved by the payer yet.");
			} else {
				result.setPaymentFailed(true);
				result.setMessage("The PayPal payment '" + securityToken + "' was not completed. State: " + payment.getState()
						+ (payment.getFailureReason() != null ? ". Reason: " + payment.getFailureReason() : ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setPaymentFailed(false);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	@Override
	public String getIdentifier() {
		return "ECOMMERCE_PAYPAL";
	}

	@Override
	public String getShortIdentifier() {
		return "PAYPAL";
	}

	/**
	 * Active when the client id and the client secret are both non-null and non-empty.
	 */
	@Override
	public boolean isActive(String configurationId) throws ConfigurationException {
		return StringUtils.isNotEmpty(PayPalConfigurations.getInstance(configurationId).getClientID())
				&& StringUtils.isNotEmpty(PayPalConfigurations.getInstance(configurationId).getClientSecret());
	}
}
