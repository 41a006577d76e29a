/*
 * Runs a card payment through a virtual terminal. doInit builds a redirect link to the
 * card-details stage carrying the caller's return URL, and issues a new security token. doProcess
 * later reloads the stored payment record and queries the SIBS server through a TPAVirtualActions
 * built from the named configuration. When that state query returns a C016 state, doProcess walks
 * the payment forward, asking for authorization at state 1 and for payment at state 2, and maps
 * the final state onto the result. A failed query counts as a payment failure unless its A038 code
 * is in a per-configuration ignore set cached in a static map.
 */
package pt.bratevex.dif.ecommerce.tpavirtual;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.entities.tpavirtual.EPaymentDetails;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.log.LogLevel;
import pt.bratevex.log.Logger;
import pt.bratevex.model.rules.PaymentRules;
import pt.bratevex.utils.config.ConfigurationException;

public class ECommerceTPAVirtualImpl extends AbstractECommerce<TPAVirtualResponse> {
	
	/**
	 * Built once for each configuration id, on its first use, with the extra codes of that
	 * configuration.
	 */
	private static Map<String, Set<String>> errorCodesToIgnoreByConfiguration = new HashMap<String, Set<String>>();
	
	/**
	 * Synchronized because it reads and fills the shared static map. The cached set itself is
	 * returned, so every caller for one id gets the same object, and configuration changes made
	 * after the first call are not picked up. "999" is in every set.
	 */
	private static synchronized Set<String> getErrorCodesToIgnore(String configurationId) throws ConfigurationException {
		
		Set<String> errorCodesToIgnore = errorCodesToIgnoreByConfiguration.get(configurationId);
		if (errorCodesToIgnore == null) {
			errorCodesToIgnore = new HashSet<String>();
			errorCodesToIgnore.add("999");
			
			// extra codes come from the configuration as a comma separated list
			TPAVirtualConfigurations conf = TPAVirtualConfigurations.getInstance(configurationId);
			if (!StringUtils.isEmpty(conf.getExtraErrorCodesToIgnore())) {
				// The parts are trimmed, so "101, 102" adds "101" and "102".
				if (conf.getExtraErrorCodesToIgnore().contains(",")) {
					errorCodesToIgnore.addAll(Arrays.asList(conf.getExtraErrorCodesToIgnore().split("\\s*,\\s*")));
				} else {
					// A value without a comma is added unchanged, so "101 " with a trailing space
					// would not match "101".
					errorCodesToIgnore.add(conf.getExtraErrorCodesToIgnore());
				}
			}
			errorCodesToIgnoreByConfiguration.put(configurationId, errorCodesToIgnore);
		}
		
		return errorCodesToIgnore;
	}

	@Override
	public TPAVirtualResponse createProviderResponse(Map<String, Object> params, boolean success) {
		// Always returns null; the responses doProcess works with come from TPAVirtualActions
		// calls instead.
		return null;
	}
	
	public PaymentExecutionResult<TPAVirtualResponse> doInit(
			PaymentRequest paymentRequest, String businessId, 
			String configurationId) {
		
		PaymentExecutionResult<TPAVirtualResponse> result = new PaymentExecutionResult<TPAVirtualResponse>();
		result.setId(businessId);
		
		try {
			// The return URL is UTF-8 encoded, and a null one becomes the text "null" through
			// String.valueOf; the configuration id appended below is not encoded.
			String url = HttpUtils.getStageLinkWithParameters(EPaymentDetails.class.getSimpleName(), "returnURL=" + URLEncoder.encode(String.valueOf(paymentRequest.getReturnURL()), "UTF-8"));
			if (configurationId != null) {
				url += "&configurationid="+configurationId;
			}
			// Every init gets a fresh token from PaymentRules; an exception here or above leaves
			// success false with no redirect URL set.
			result.setSecurityToken(PaymentRules.getInstance().getNextGeneratedTokenID().getResult().toString());
			result.setRedirectURL(url);
			result.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
		}
		
		return result;
	}
	
	@Override
	public PaymentExecutionResult<TPAVirtualResponse> doProcess(
			String businessID, 
			String securityToken, 
			String configurationId,
			TPAVirtualResponse providerResponse) {
		
		PaymentExecutionResult<TPAVirtualResponse> 	result 			= new PaymentExecutionResult<TPAVirtualResponse>();
		TPAVirtualActions 							virtualActions 	= null;
		EcommercePayments 							paymentRecord 	= null;
		TPAVirtualResponse 							response		= null;
		
		// This is set before the lookup so that a failed lookup still returns the caller's token.
		// Once the record is loaded, the stored token replaces it.
		result.setSecurityToken(securityToken);
		
		try {
			// If this or the record lookup throws, virtualActions is null and the SIBS block below
			// is skipped.
			virtualActions 	= getTPAVirtualActions(configurationId);
			paymentRecord 	= PaymentRules.getInstance().getPaymentRecord(businessID);
			// populate the result with data stored on our side
			result.setAmmount(paymentRecord.getPaymentValue());
			result.setAuthorizationId(paymentRecord.getAuthorizationId());
			result.setBusinessContext(paymentRecord.getBusinessContext());
			result.setTransactionDate(paymentRecord.getTransactionDate());
			result.setTransactionId(paymentRecord.getTransactionId());
			result.setSecurityToken(paymentRecord.getSecurityToken());
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			virtualActions = null;
		}
		
		try {
			if (virtualActions != null) {
				// query the payment state on the SIBS server
				response = 
						virtualActions.executeConsultaSituacaoPagamento(paymentRecord);
				
				// The step sequence runs only when the state query succeeded and carried a C016
				// state; otherwise the else branch reports a failure.
				if (response.isSuccess() &&
						response.getResponseValues().get("C016") != null) {
					// The pattern takes 14 digits, matching the length-14 A037 descriptor, and
					// "kk" reads hours as 1–24. A parse error only sets the message and keeps the
					// stored date.
					DateFormat df = new SimpleDateFormat("yyyyMMddkkmmss"); 
					// Take the transaction date returned by SIBS
					if (response.getResponseValues().containsKey("A037")) {
						try {
							result.setTransactionDate(df.parse(
									response.getResponseValues().get("A037")));
							Logger.getLogger().debug("ECommerceTPAVirtualImpl" + "-" + result.getTransactionId()  + "-" + 
									result.getSecurityToken() + "-" + result.getTransactionDate() + "-" + response.getResponseValues().get("A037"));
						} catch (ParseException e) {
							result.setMessage(e.getMessage());
							e.printStackTrace();
						}
					}
					
					// Take the transaction id returned by SIBS
					if (response.getResponseValues().containsKey("C026")) {
						result.setTransactionId(response.getResponseValues().get("C026"));
					}
					
					// A non-numeric C016 throws NumberFormatException, which the outer catch turns
					// into success false with an ERROR log.
					int resultCode = Integer.parseInt(response.getResponseValues().get("C016"));
					boolean errorOcurred = false;
					
					// Each step reuses the state returned by the previous call, so one pass can go
					// 1 → 2 → 3. For example, the query gives 1, authorization returns 2 and
					// payment returns 3, so the result ends with success true and paymentFailed
					// false. A C026 from a later call overwrites the earlier transaction id.
					if (resultCode == 1) {
						response = virtualActions.executeAutorizacaoPagamento(paymentRecord);
						if (response.isSuccess()) {
							resultCode = Integer.parseInt(response.getResponseValues().get("C016"));
							if (response.getResponseValues().containsKey("C026")) {
								result.setTransactionId(response.getResponseValues().get("C026"));
							}
						} else {
							// A failed call leaves resultCode at its old value of 1 or 2 and skips
							// the later steps.
							errorOcurred = true;
						}
					}
					if (resultCode == 2 && !errorOcurred) {
						response = virtualActions.executePagamento(paymentRecord);
						if (response.isSuccess()) {
							resultCode = Integer.parseInt(response.getResponseValues().get("C016"));
							if (response.getResponseValues().containsKey("C026")) {
								result.setTransactionId(response.getResponseValues().get("C026"));
							}
						} else {
							errorOcurred = true;
						}
					}
					// Only state 3 sets success true in this method.
					if (resultCode == 3 && !errorOcurred) {
						result.setPaymentFailed(false);
						result.setSuccess(true);
					}
					if (resultCode == 4 && !errorOcurred) { 
						result.setPaymentFailed(true);
						result.setMessage("Authorization canceled");
					} 
					// Failed calls and states above 4 are not treated as payment failures. The
					// message comes from the failed response when a call failed, and otherwise
					// names the code.
					if ((errorOcurred || resultCode > 4)) {
						result.setPaymentFailed(false);
						if (resultCode > 4) {
							result.setMessage("Problems comunicating with SIBS. Error code '" + resultCode + "'");
						} else {
							result.setMessage(response.getErrorMessage());
						}
					}
				} else {
					// The result keeps the token and the stored payment data loaded above.
					result.setSuccess(false);
					// With no extra codes configured, an A038 of "999" gives paymentFailed false.
					// Any other code, or a missing A038 (null is not in the set), gives true.
					result.setPaymentFailed(!getErrorCodesToIgnore(configurationId).contains(response.getResponseValues().get("A038")));
					result.setMessage(response.getErrorMessage());
				}
			}
				
		} catch (Exception e) {
			// The exception is built only to log its context at ERROR level; it is not thrown, and
			// the partly filled result is still returned.
			new BusinessException(
					"Error getting/processing process state from SIBS",
					e)
				.addToExceptionContext("businessID", businessID)
				.addToExceptionContext("securityToken", securityToken)
				.addToExceptionContext("configurationId", configurationId)
				.addToExceptionContext("result", result)
				.addToExceptionContext("virtualActions", virtualActions)
				.addToExceptionContext("paymentRecord", paymentRecord)
				.addToExceptionContext("response", response)
				.log(LogLevel.ERROR);
			e.printStackTrace();
			result.setSuccess(false);
		}
		return result;
	}

	public String getIdentifier() {
		return "ECOMMERCE_TPAVIRTUAL";
	}
	
	public String getShortIdentifier() {
		return "TPA";
	}
	
	private TPAVirtualActions getTPAVirtualActions(
			String configurationId) throws UnrecoverableKeyException, KeyManagementException, 
			NoSuchAlgorithmException, CertificateException, FileNotFoundException, 
			KeyStoreException, IOException, ConfigurationException {
		// Each doProcess call builds a new TPAVirtualActions from the configuration for that id.
		return new TPAVirtualActions(TPAVirtualConfigurations.getInstance(configurationId));
	}
	
	public boolean isActive(
			String configurationId) throws ConfigurationException {
		IDEMManager demManager = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

		// Active only when the TPA application is registered and the configuration has both a
		// terminal number and a merchant card number; a null for either makes the provider
		// inactive.
		return demManager.getApplication(TPAVirtualConfigurations.TPAVirtualAppID).isRegistered() &&
			   TPAVirtualConfigurations.getInstance(configurationId).getTpaVirtualNumber() != null &&
			   TPAVirtualConfigurations.getInstance(configurationId).getMerchantCardNumber() != null;
	}
}
