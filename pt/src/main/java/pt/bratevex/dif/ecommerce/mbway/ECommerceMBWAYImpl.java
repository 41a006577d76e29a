/*
 * Sends MB WAY debit requests to a SIBS OPP payments endpoint and reads back their outcome. doInit
 * posts a form-encoded debit for the request's amount, taking the endpoint and mode from
 * MBWAYConfigurations and the bearer and entity id from SIBSOPPAuthenticationConfigurations. It
 * stores the returned id as both transaction id and security token. doProcess later sends a GET
 * for that token and judges the result code against a fixed success set and a per-configuration
 * set of codes that leave the payment not failed. Both methods catch any Exception and report it
 * through the result's message instead of throwing.
 */
package pt.bratevex.dif.ecommerce.mbway;

import com.experian.payline.ws.impl.GetWebPaymentDetailsResponse;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.utils.SIBSOPPUtils;
import pt.bratevex.dif.utils.http.JSONUtils;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.config.ConfigurationException;

public class ECommerceMBWAYImpl extends AbstractECommerce<GetWebPaymentDetailsResponse> {
	
	/**
	 * Key in the payment context whose value doInit puts after "351#" to form the paying account
	 * id.
	 */
	public final static String	NR_ADESAO		= "NrAdesaoMBWAY";
	
	/**
	 * Codes for which doProcess reports success, filled once by the anonymous subclass's
	 * initializer when the class loads; doInit does not use this set.
	 */
	private static final Set<String> successCodes = new HashSet<String>() {

		private static final long serialVersionUID = 1L;

		{
			// success codes
			// Transaction succeeded - 000.000.000
			add("000.000.000");
			// Transaction succeeded - 000.000.100
			add("000.000.100");
			// Successful Request - 000.100.110
			add("000.100.110");
			// Request contains more references e.g. installment payments - 000.100.111
			add("000.100.111");
			// Request was successful but bank has rejected in the meantime - 000.100.112
			add("000.100.112");
			// Transaction pending review - 000.300.000
			add("000.300.000");
			// Transaction accepted, funds available immediately - 000.300.100
			add("000.300.100");
			// Transaction accepted, funds available incrementally - 000.300.101
			add("000.300.101");
			// Transaction accepted, funds available on voucher presented - Voucher number has to be printed - 000.300.102
			add("000.300.102");
			// Reversal successfully submitted to acquirer (reversal happens asynchronously later in time) - 000.600.000
			add("000.600.000");
		}
	};

	/**
	 * Cache of ignore-code sets keyed by configuration id; it is only read and written inside the
	 * synchronized getErrorCodesToIgnore, and nothing here removes entries, so a set is built at
	 * most once per id.
	 */
	private static Map<String, Set<String>>	errorCodesToIgnoreByConfiguration	= new HashMap<String, Set<String>>();
	
	/**
	 * Built once for each configuration id, on its first call, with the extra codes of that
	 * configuration. Configured extras are a comma-separated list, trimmed around the commas.
	 */
	private static synchronized Set<String> getErrorCodesToIgnore(String configurationId) throws ConfigurationException {
		Set<String> errorCodesToIgnore = errorCodesToIgnoreByConfiguration.get(configurationId);
		if (errorCodesToIgnore == null) {
			errorCodesToIgnore = new HashSet<String>();
			
			// These three built-in codes are in every configuration's set; 800.400.500 is also the
			// only code doInit accepts as success.
			errorCodesToIgnore.add("800.120.100");
			errorCodesToIgnore.add("800.400.500");
			errorCodesToIgnore.add("000.200.000");
			
			MBWAYConfigurations conf = MBWAYConfigurations.getInstance(configurationId);
			
			if (!StringUtils.isEmpty(conf.getExtraErrorCodesToIgnore())) {
				// The split trims spaces only around commas, so "a , b" gives "a" and "b", while a
				// single value without a comma is added exactly as configured.
				if (conf.getExtraErrorCodesToIgnore().contains(",")) {
					errorCodesToIgnore.addAll(Arrays.asList(conf.getExtraErrorCodesToIgnore().split("\\s*,\\s*")));
				} else {
					errorCodesToIgnore.add(conf.getExtraErrorCodesToIgnore());
				}
			}
			errorCodesToIgnoreByConfiguration.put(configurationId, errorCodesToIgnore);
		}
		return errorCodesToIgnore;
	}
	
	@Override
	public GetWebPaymentDetailsResponse createProviderResponse(Map<String, Object> params, boolean success) {
		// No provider response object is built here, so results from this class never carry one.
		return null;
	}

	public PaymentExecutionResult<GetWebPaymentDetailsResponse> doInit(PaymentRequest paymentRequest, String businessID,
			String configurationId) {
		PaymentExecutionResult<GetWebPaymentDetailsResponse> result = new PaymentExecutionResult<GetWebPaymentDetailsResponse>();
		result.setBusinessContext(paymentRequest.getBusinessContext());
		// Starts as failed so that an exception anywhere in the try block leaves the result
		// unsuccessful.
		result.setSuccess(false);

		try {
			StringBuffer data = new StringBuffer();
			MBWAYConfigurations conf = MBWAYConfigurations.getInstance(configurationId);
			SIBSOPPAuthenticationConfigurations authenticationConf = SIBSOPPAuthenticationConfigurations.getInstance(configurationId);
			
			URL url;
			// testMode is only sent outside production mode, and it is the only parameter written
			// without a leading '&'.
			if (conf.getProductionMode()) {
				url = new URL(conf.getProductionModeURL());
			} else {
				url = new URL(conf.getHomologationModeURL());
				data.append("testMode=" + conf.getTestMode());
			}

			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Authorization", "Bearer " + authenticationConf.getBearer());
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Forces '.' as the decimal separator whatever the default locale and always prints
			// two decimals without grouping, so 12.5 becomes "12.50" and 1234.567 becomes
			// "1234.57".
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat("###0.00");
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			df.setDecimalFormatSymbols(dfs);

			data.append("&entityId=" + authenticationConf.getAuthenticationEntityId());
			data.append("&amount=" + df.format(paymentRequest.getAmount()));
			data.append("&currency=EUR");
			data.append("&paymentType=DB");
			data.append("&paymentBrand=MBWAY");
			data.append("&merchantTransactionId=" + URLEncoder.encode(businessID, "UTF-8"));
			// The account id is "351#" followed by the NR_ADESAO value from the payment context; a
			// missing entry is sent as the text "null".
			data.append("&virtualAccount.accountId=" + URLEncoder.encode("351#" + paymentRequest.getPaymentContext().get(ECommerceMBWAYImpl.NR_ADESAO), "UTF-8"));

			if (!conf.getProductionMode()) {
				// Marks the request for the SIBS quality environment when not in production mode.
				data.append("&customParameters[SIBS_ENV]=QLY");
			}

			data.append("&customParameters[businessID]=" + URLEncoder.encode(businessID, "UTF-8"));

			String dataToSent = data.toString();
			// removing start '&'
			if (dataToSent.charAt(0) == '&') {
				dataToSent = dataToSent.substring(1, dataToSent.length());
			}

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(dataToSent);
			wr.flush();
			wr.close();

			int responseCode = conn.getResponseCode();
			InputStream is;

			// Statuses of 400 and above are read from the error stream, so an error body is still
			// parsed as JSON below.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}

			String response = IOUtils.toString(is);
			// The message first holds the URL and then the raw body, but is replaced outright when
			// the body has no "result".
			result.setMessage("Url: " + url.toString());
			if (StringUtils.isNotBlank(response)) {
				Map<String, Object> respMap = JSONUtils.jsonToMap(response);
				result.setMessage(result.getMessage() + " - " + response);
				result.setSuccess(false);
				if (!respMap.containsKey("result")) {
					result.setMessage("The response does not contain a result! ");
				} else {
					// The returned id becomes the security token that doProcess later places in
					// its status URL.
					if(respMap.containsKey("id")){
						result.setTransactionId(respMap.get("id").toString());
						result.setSecurityToken(respMap.get("id").toString());
					}

					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) respMap.get("result");

					// Only 800.400.500 counts as success here; any other code fails, and a result
					// without "code" throws and lands in the catch below.
					result.setSuccess("800.400.500".equals(resultMap.get("code").toString()));
					if (resultMap.containsKey("description")) {
						String message = SIBSOPPUtils.getFriendlyMessageError(resultMap);
						result.setMessageForUser(message);
						
						if(respMap.containsKey("resultDetails")) {
							// resultDetails is added to the technical message only; the user
							// message keeps the friendly text.
							message += " - " + respMap.get("resultDetails").toString();
						}
						
						result.setMessage(result.getMessage() + message);
					}

				}
			} else {
				result.setSuccess(false);
				result.setMessage("No response was returned!");
			}
			// The business id is recorded only when no exception was raised.
			result.setId(businessID);
		} catch (Exception e) {
			e.printStackTrace();
			result.setMessage(e.toString());
		}

		return result;
	}

	/**
	 * Reads the status of a payment created by doInit, using the security token it returned.
	 */
	@Override
	public PaymentExecutionResult<GetWebPaymentDetailsResponse> doProcess(String businessID, String securityToken,
			String configurationId, GetWebPaymentDetailsResponse providerResponse) {
		PaymentExecutionResult<GetWebPaymentDetailsResponse> result = new PaymentExecutionResult<GetWebPaymentDetailsResponse>();
		result.setSuccess(false);

		try {
			MBWAYConfigurations conf = MBWAYConfigurations.getInstance(configurationId);
			SIBSOPPAuthenticationConfigurations authenticationConf = SIBSOPPAuthenticationConfigurations.getInstance(configurationId);
			
			StringBuffer data = new StringBuffer();
			// The URL ends up as the configured base URL, then "/" and the token, then
			// "?entityId=" and the entity id, because the base is inserted in front afterwards.
			data.append("/" + securityToken + "?");
			data.append("entityId=" + authenticationConf.getAuthenticationEntityId());

			if (conf.getProductionMode()) {
				data.insert(0, conf.getProductionModeURL());
			} else {
				data.insert(0, conf.getHomologationModeURL());
			}

			URL url = new URL(data.toString());
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestProperty("Authorization", "Bearer " + authenticationConf.getBearer());
			conn.setRequestMethod("GET");

			int responseCode = conn.getResponseCode();
			InputStream is;

			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}

			DIFLogger.getLogger().debug("ECommerceMBWAYImpl URL: " + url.toString());

			String response = IOUtils.toString(is);

			DIFLogger.getLogger().debug("ECommerceMBWAYImpl Response: " + response);

			result.setMessage("Url: " + url.toString());

			if (StringUtils.isNotBlank(response)) {
				Map<String, Object> respMap = JSONUtils.jsonToMap(response);
				result.setMessage(result.getMessage() + " - " + response);
				result.setSuccess(false);
				if (!respMap.containsKey("result")) {
					result.setMessage("The response does not contain a result! ");
				} else {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) respMap.get("result");

					// setting status
					result.setSuccess(successCodes.contains(resultMap.get("code").toString()));
					
					// codes to ignore do not mark the payment as failed
					if (getErrorCodesToIgnore(configurationId).contains(resultMap.get("code").toString())) {
						// Marking not failed only for ignored codes lets a payment with, for
						// example, code 800.400.500 stay pending rather than failed; other codes
						// leave the flag as the result already had it.
						result.setPaymentFailed(false);
					}

					if (resultMap.containsKey("description")) {
						String message = SIBSOPPUtils.getFriendlyMessageError(resultMap);
						result.setMessageForUser(message);
						// The technical message gets the raw description while the user sees the
						// friendly version.
						result.setMessage(result.getMessage() + " - " + resultMap.get("description").toString());
					}

					if (respMap.get("id") != null) {
						result.setTransactionId(respMap.get("id").toString());
						result.setSecurityToken(respMap.get("id").toString());
					}
					if (respMap.containsKey("amount")) {
						// A non-numeric amount throws here, and the outer catch then resets
						// success to false even if the code was a success code.
						BigDecimal ammount = new BigDecimal(respMap.get("amount").toString());
						result.setAmmount(ammount);
					}
					if (respMap.containsKey("timestamp")) {
						// The "Z" pattern expects an offset such as "+0000"; a timestamp that does
						// not parse is only printed and the transaction date stays unset.
						SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
						try {
							Date transactionDate = s.parse(respMap.get("timestamp").toString());
							result.setTransactionDate(transactionDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				}
			} else {
				result.setSuccess(false);
				// An empty body, like an exception below, marks the payment as not failed, so the
				// outcome stays undecided instead of failed.
				result.setPaymentFailed(false);
				result.setMessage("No response was returned!");
			}
		} catch (Exception e) {
			result.setSuccess(false);
			result.setPaymentFailed(false);
			result.setMessage("Error: " + e);

			e.printStackTrace();
		}

		return result;
	}

	public String getIdentifier() {
		return "ECOMMERCE_MBWAY";
	}

	public String getShortIdentifier() {
		return "MBWAY";
	}

	/**
	 * Indicates if this ecommerce entity is active: both the bearer and the authentication entity id must be
	 * configured.
	 * 
	 * @param configurationId
	 *            the configuration id
	 * 
	 * @return T if active
	 */
	public boolean isActive(String configurationId) throws ConfigurationException {
		// Only the SIBS OPP authentication settings decide activity; MBWAYConfigurations is not
		// consulted.
		return StringUtils.isNotBlank(SIBSOPPAuthenticationConfigurations.getInstance(configurationId).getBearer()) &&
				StringUtils.isNotBlank(SIBSOPPAuthenticationConfigurations.getInstance(configurationId).getAuthenticationEntityId()); 
	}

}
