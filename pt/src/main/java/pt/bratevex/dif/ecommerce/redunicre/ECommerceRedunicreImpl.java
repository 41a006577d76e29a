package pt.bratevex.dif.ecommerce.redunicre;

import com.experian.payline.ws.impl.DoWebPaymentRequest;
import com.experian.payline.ws.impl.DoWebPaymentResponse;
import com.experian.payline.ws.impl.GetWebPaymentDetailsRequest;
import com.experian.payline.ws.impl.GetWebPaymentDetailsResponse;
import com.experian.payline.ws.impl.WebPaymentAPI;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Card payments through the Redunicre gateway, on the Payline web payment service. doInit opens a
 * web payment and sends the customer to its page, and doProcess later reads the web payment's
 * details by its token.
 */
public class ECommerceRedunicreImpl extends AbstractECommerce<GetWebPaymentDetailsResponse> {

	/**
	 * The ISO 4217 numeric code of the euro
	 */
	private static final String	CURRENCY_EURO		= "978";

	/**
	 * Result codes of refused payments start with it
	 */
	private static final String	ERROR_CODE_PREFIX	= "02";

	private static final String	SUCCESS_CODE		= "00000";

	/**
	 * The web payment service of the configuration's mode
	 */
	private static WebPaymentAPI getWebPaymentAPI(RedunicreConfigurations conf) {
		return new WebPaymentAPI(conf.getProductionMode() ? conf.getProductionModeURL() : conf.getHomologationModeURL(), conf.getMerchantID(),
				conf.getAccessKey());
	}

	/**
	 * Always null; doProcess reads the payment details from the web payment service.
	 */
	@Override
	public GetWebPaymentDetailsResponse createProviderResponse(Map<String, Object> params, boolean success) {
		return null;
	}

	/**
	 * Opens a web payment for the amount in euro cents, with the business ID as the order reference.
	 * On "00000" its token becomes the security token and its URL the redirect URL. The return and
	 * cancel URLs are the request's, else the configured ones (the cancel URL falls back to the
	 * return URL). Any other result or error ends in an unsuccessful result with its message.
	 */
	@Override
	public PaymentExecutionResult<GetWebPaymentDetailsResponse> doInit(PaymentRequest paymentRequest, String businessID, String configurationId) throws ConfigurationException {
		PaymentExecutionResult<GetWebPaymentDetailsResponse> result = new PaymentExecutionResult<GetWebPaymentDetailsResponse>();
		RedunicreConfigurations conf = RedunicreConfigurations.getInstance(configurationId);
		result.setId(businessID);
		result.setBusinessContext(paymentRequest.getBusinessContext());
		result.setSuccess(false);

		String returnURL = StringUtils.nvl(paymentRequest.getReturnURL(), conf.getReturnURL());

		DoWebPaymentRequest request = new DoWebPaymentRequest();
		// 12.5 becomes 1250
		request.setAmount(paymentRequest.getAmount().movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue());
		request.setCurrency(CURRENCY_EURO);
		request.setContractNumber(conf.getContractNumber());
		request.setOrderRef(businessID);
		request.setReturnURL(returnURL);
		request.setCancelURL(StringUtils.nvl(paymentRequest.getCancelURL(), StringUtils.nvl(conf.getCancelURL(), returnURL)));

		try {
			DoWebPaymentResponse response = getWebPaymentAPI(conf).doWebPayment(request);
			result.setMessage(response.getResultCode() + " - " + StringUtils.nvl(response.getResultLongMessage(), response.getResultShortMessage()));

			if (SUCCESS_CODE.equals(response.getResultCode())) {
				result.setSuccess(true);
				result.setSecurityToken(response.getToken());
				result.setRedirectURL(response.getRedirectURL());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Reads the web payment's details by the security token. "00000" is a success, with the
	 * transaction id, the authorisation number, the transaction date and the amount. A "02..." code
	 * is a refused payment, so it has failed. Any other code, or an error talking to the service,
	 * leaves the payment waiting.
	 */
	@Override
	public PaymentExecutionResult<GetWebPaymentDetailsResponse> doProcess(String businessID, String securityToken, String configurationId,
			GetWebPaymentDetailsResponse providerResponse) {
		PaymentExecutionResult<GetWebPaymentDetailsResponse> result = new PaymentExecutionResult<GetWebPaymentDetailsResponse>();
		result.setId(businessID);
		result.setSecurityToken(securityToken);
		result.setSuccess(false);

		try {
			GetWebPaymentDetailsRequest request = new GetWebPaymentDetailsRequest();
			request.setToken(securityToken);

			GetWebPaymentDetailsResponse response = getWebPaymentAPI(RedunicreConfigurations.getInstance(configurationId)).getWebPaymentDetails(request);
			String resultCode = StringUtils.nvl(response.getResultCode(), "");
			result.setProviderResponse(response);
			result.setMessage(resultCode + " - " + StringUtils.nvl(response.getResultLongMessage(), response.getResultShortMessage()));

			if (SUCCESS_CODE.equals(resultCode)) {
				result.setSuccess(true);
				result.setPaymentFailed(false);
				result.setTransactionId(response.getTransactionId());
				result.setAuthorizationId(response.getAuthorizationNumber());
				// Cents, so 1250 becomes 12.50
				result.setAmmount(BigDecimal.valueOf(response.getAmount(), 2));

				// The transaction date comes as "dd/MM/yyyy HH:mm". Without it, or when it does not
				// parse, the date is now.
				Date transactionDate = new Date();
				if (response.getTransactionDate() != null) {
					try {
						transactionDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(response.getTransactionDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				result.setTransactionDate(transactionDate);
			} else {
				result.setPaymentFailed(resultCode.startsWith(ERROR_CODE_PREFIX));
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
		return "ECOMMERCE_REDUNICRE";
	}

	@Override
	public String getShortIdentifier() {
		return "REDUNICRE";
	}

	/**
	 * Active when the merchant id and the access key are both non-null and non-empty.
	 */
	@Override
	public boolean isActive(String configurationId) throws ConfigurationException {
		return StringUtils.isNotEmpty(RedunicreConfigurations.getInstance(configurationId).getMerchantID())
				&& StringUtils.isNotEmpty(RedunicreConfigurations.getInstance(configurationId).getAccessKey());
	}
}
