/*
 * Runs card payments through a gateway over HTTPS in two steps. doInit posts a form-encoded EUR
 * debit request. When the reply code is 000.200.100, it builds a payment-widget redirect URL from
 * the returned checkout id. doProcess later queries the gateway with the business ID as merchant
 * transaction id. It maps the top-level result code and the first payment's id, amount and
 * timestamp into a PaymentExecutionResult. Both methods take endpoints and credentials from
 * SIBSOPPConfigurations per configuration id. They catch and print any exception, then return the
 * result with whatever fields were set before it.
 */
package pt.bratevex.dif.ecommerce.sibsopp;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.utils.common.JSONUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class ECommerceSIBSOPPImpl extends AbstractECommerce<GetWebPaymentDetailsResponse> {

	/**
	 * Cache of ignore sets keyed by configuration id, a null id included, read and written only
	 * inside the synchronized getErrorCodesToIgnore.
	 */
	private static Map<String, Set<String>>	errorCodesToIgnoreByConfiguration	= new HashMap<String, Set<String>>();

	/**
	 * Built lazily on the first call for each configuration id and kept for the life of the class.
	 * The codes listed here always apply, and the configuration's extras are added to them.
	 */
	private static synchronized Set<String> getErrorCodesToIgnore(String configurationId) throws ConfigurationException {
		Set<String> errorCodesToIgnore = errorCodesToIgnoreByConfiguration.get(configurationId);
		if (errorCodesToIgnore == null) {
			errorCodesToIgnore = new HashSet<String>();
			errorCodesToIgnore.add("800.120.100");
			errorCodesToIgnore.add("800.400.500");
			errorCodesToIgnore.add("000.200.000");

			// If this throws, nothing has been cached yet, so the next call for the same id builds
			// the set again.
			SIBSOPPConfigurations conf = SIBSOPPConfigurations.getInstance(configurationId);

			//See if there's a list of error codes to ignore defined in the configurations ad is yes, parse values and add to list
			if (!StringUtils.isEmpty(conf.getExtraErrorCodesToIgnore())) {
				// Entries are split on commas and trimmed around them, as in "a, b".
				if (conf.getExtraErrorCodesToIgnore().contains(",")) {
					// Whitespace at the very start or end of the whole value is not trimmed, so "
					// x,y" yields " x" and "y".
					errorCodesToIgnore.addAll(Arrays.asList(conf.getExtraErrorCodesToIgnore().split("\\s*,\\s*")));
				} else {
					// A single code with no comma is added exactly as configured, surrounding
					// spaces included.
					errorCodesToIgnore.add(conf.getExtraErrorCodesToIgnore());
				}
			}
			// Callers get this cached set itself, so adding to it later changes it for every later
			// call with the same id.
			errorCodesToIgnoreByConfiguration.put(configurationId, errorCodesToIgnore);
		}
		return errorCodesToIgnore;
	}

	/**
	 * Standalone manual query against the test endpoint. Every exception other than a bad timestamp
	 * is swallowed, so such a failure prints nothing.
	 */
	public static void main(String[] args) {
		try {
			StringBuffer data = new StringBuffer();
			data.append("?merchantTransactionId=SIBSOPP:CXA-9610149-29");

			data.append("&authentication.userId=YOUR_USER_ID");
			data.append("&authentication.entityId=YOUR_ENTITY_ID");
			data.append("&authentication.password=YOUR_PASSWORD");

			// Inserting at position 0 puts the endpoint in front of the query string built above,
			// giving ".../v1/query?merchantTransactionId=...".
			data.insert(0, "https://test.onlinepayments.pt/v1/query");

			URL url = new URL(data.toString());
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			InputStream is;
			// Chooses error or input stream based on response code.
			int responseCode = conn.getResponseCode();
			// HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so the gateway's
			// error body is read from the error stream instead.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}
			// IOUtils.toString without a charset decodes with the platform default encoding.
			String response=IOUtils.toString(is);
			if(StringUtils.isNotBlank(response)) {
				Map<String, Object> respMap = JSONUtils.jsonToMap(response);
				if(!respMap.containsKey("result")) {
					System.out.println("The response does not contain a result! ");
				}else {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>)respMap.get("result");
					if(resultMap.containsKey("description")) {
						String message = resultMap.get("description").toString();
						if(respMap.containsKey("resultDetails")) {
							// resultDetails is read from the top level of the response, not from
							// inside the result object.
							message+= " - "+respMap.get("resultDetails").toString();
						}
						System.out.println("Message: " + message);
					}
					if(respMap.containsKey("payments")) {
						@SuppressWarnings("unchecked")
						List<Object>paymentsList = (List<Object>)respMap.get("payments");
						Iterator<Object> paymentsIterator = paymentsList.iterator();
						Map<String, Object> paymentMap;
						// Stops at the first payment that has a referencedId and paymentType "DB",
						// and returns if there is none. A payment with a referencedId but without
						// paymentType throws, and the outer catch ends the run.
						do {
							if(!paymentsIterator.hasNext()) return;
							paymentMap = (Map<String, Object>)paymentsIterator.next();
						}while(!paymentMap.containsKey("referencedId") || 
							!"DB".equals(paymentMap.get("paymentType").toString()));
						SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
						try {
							// The parsed date is discarded, so this only checks that the timestamp
							// matches the pattern.
							s1.parse(respMap.get("timestamp").toString());
						} catch (ParseException e) {
							e.printStackTrace();
						} 
					}
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public GetWebPaymentDetailsResponse createProviderResponse(Map<String, Object> params, boolean success) {
		// Returns null for every input; no provider response object is built here.
		return null;
	}

	@Override
	public PaymentExecutionResult<GetWebPaymentDetailsResponse> doInit(PaymentRequest paymentRequest, String businessID, String configurationId) {
		PaymentExecutionResult<GetWebPaymentDetailsResponse> result = new PaymentExecutionResult<>();
		URL url = null;
		result.setBusinessContext(paymentRequest.getBusinessContext());
		// Starts false, so an exception before the result code is read leaves the result
		// unsuccessful.
		result.setSuccess(false);

		try {
			StringBuffer data = new StringBuffer();

			SIBSOPPConfigurations conf = SIBSOPPConfigurations.getInstance(configurationId);
			// Unboxes the Boolean productionMode, whose declared default is false.
			if(conf.getProductionMode()) {
				url = new URL(conf.getProductionModeURL());
			}else {
				url = new URL(conf.getHomologationModeURL());
				// testMode is sent only outside production and is written first, so the trailing
				// "&" joins it to the parameters appended next.
				data.append("testMode="+conf.getTestMode()+"&");
			}

			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
			// Uses '.' as the separator whatever the default locale and exactly two decimals, e.g.
			// 12.5 becomes "12.50" and 1234.567 becomes "1234.57".
			DecimalFormat df = new DecimalFormat("###0.00");
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			df.setDecimalFormatSymbols(dfs);

			data.append("authentication.userId="+conf.getAuthenticationUserId());
			data.append("&authentication.entityId="+conf.getAuthenticationEntityId());
			data.append("&authentication.password="+URLEncoder.encode(conf.getAuthenticationPassword(), "UTF-8"));
			data.append("&amount="+df.format(paymentRequest.getAmount()));
			data.append("&currency=EUR");
			data.append("&paymentType=DB");
			// The business ID becomes the merchant transaction id that doProcess later queries by,
			// and is also echoed as a custom parameter.
			data.append("&merchantTransactionId="+URLEncoder.encode(businessID, "UTF-8"));
			data.append("&customParameters[businessID]="+URLEncoder.encode(businessID, "UTF-8"));
			if(!conf.getProductionMode())
				data.append("&customParameters[SIBS_ENV]=QLY");

			// The body must be written before getResponseCode, which sends the request. writeBytes
			// keeps only the low byte of each char.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(data.toString());
			wr.flush();
			wr.close();

			InputStream is;
			// Chooses error or input stream based on response code.
			int responseCode = conn.getResponseCode();
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}
			String response=IOUtils.toString(is);
			if(StringUtils.isNotBlank(response)) {
				Map<String, Object> respMap = JSONUtils.jsonToMap(response);
				// The raw response stays as the message unless a missing result or a description
				// replaces it below.
				result.setMessage(response);
				result.setSuccess(false);
				if(!respMap.containsKey("result")) {
					result.setMessage("The response does not contain a result! ");
				}else {
					if(respMap.containsKey("id")) {
						// The checkout id serves as both transaction id and security token, and
						// the redirect URL below embeds it.
						result.setTransactionId(respMap.get("id").toString());
						result.setSecurityToken(respMap.get("id").toString());
					}
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>)respMap.get("result");
					// Only this exact code counts as a created checkout. Codes from successCodes
					// do not apply at this step.
					result.setSuccess("000.200.100".equals(resultMap.get("code").toString()));
					if(resultMap.containsKey("description")) {
						String message = resultMap.get("description").toString();
						if(respMap.containsKey("resultDetails")) {
							message+= " - "+respMap.get("resultDetails").toString();
						}
						result.setMessage(message);
						// Nested inside the description check, so no redirect URL is built when
						// the result has no description, even on success.
						if(result.isSuccess()) {
							String redirectURL;
							if(conf.getProductionMode()) {
								redirectURL = conf.getProductionModeURL();
							}else {
								redirectURL = conf.getHomologationModeURL();
							}
							redirectURL=redirectURL.replace("checkouts", "");

							result.setRedirectURL(redirectURL+"paymentWidgets.js?checkoutId="+result.getTransactionId());
						}
					}
				}
			}else {
				result.setSuccess(false);
				result.setMessage("No response was returned!");
			}
			// Set for failed responses too, as long as no exception was thrown earlier.
			result.setId(businessID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public PaymentExecutionResult<GetWebPaymentDetailsResponse> doProcess(String businessID, String securityToken, String configurationId, GetWebPaymentDetailsResponse providerResponse) {
		PaymentExecutionResult<GetWebPaymentDetailsResponse> result = new PaymentExecutionResult<>();
		URL url = null;
		result.setSuccess(false);
		try {
			SIBSOPPConfigurations conf = SIBSOPPConfigurations.getInstance(configurationId);
			StringBuffer data = new StringBuffer();

			data.append("?entityId="+conf.getAuthenticationEntityId());
			data.append("&merchantTransactionId="+URLEncoder.encode(businessID, "UTF-8"));
			data.append("&authentication.userId="+conf.getAuthenticationUserId());
			data.append("&authentication.password="+URLEncoder.encode(conf.getAuthenticationPassword(), "UTF-8"));

			if(conf.getProductionMode()) {
				data.insert(0,conf.getProductionModeURL().replace("/checkouts", "/query"));
			}else {
				data.insert(0,conf.getHomologationModeURL().replace("/checkouts", "/query"));
			}
			url = new URL(data.toString());

			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			InputStream is;
			// Chooses error or input stream based on response code.
			int responseCode = conn.getResponseCode();
			// Same stream choice as in doInit, so gateway error bodies are still parsed.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}
			String response=IOUtils.toString(is);
			if(StringUtils.isNotBlank(response)) {
				Map<String, Object> respMap = JSONUtils.jsonToMap(response);
				result.setMessage(response);
				result.setSuccess(false);
				if(!respMap.containsKey("result")) {
					result.setMessage("The response does not contain a result! ");
				}else {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>)respMap.get("result");
					if(respMap.containsKey("payments")) {
						@SuppressWarnings("unchecked")
						List<Object>paymentsList = (List<Object>)respMap.get("payments");
						// From here respMap is the first payment, so id, amount, timestamp and
						// resultDetails come from it, while the code still comes from the
						// top-level result.
						respMap = (Map<String, Object>)paymentsList.get(0);
						// Success means the top-level code is in successCodes, e.g. "000.000.000".
						result.setSuccess(successCodes.contains(resultMap.get("code").toString()));
						// Matching ignore codes clear the payment-failed flag. Otherwise the flag
						// is left untouched.
						if(getErrorCodesToIgnore(configurationId).contains(resultMap.get("code").toString()))
							result.setPaymentFailed(false);
						if(resultMap.containsKey("description")) {
							String message = resultMap.get("description").toString();
							if(respMap.containsKey("resultDetails")) {
								message+= " - "+respMap.get("resultDetails").toString();
							}
							// Appends to the raw JSON set as the message above, so the final
							// message is the response text followed directly by the description.
							result.setMessage(result.getMessage()+message);
						}
						if(respMap.containsKey("id")) {
							result.setTransactionId(respMap.get("id").toString());
							result.setSecurityToken(respMap.get("id").toString());
						}
						if(respMap.containsKey("amount")) {
							// Built from the string form, so a value like "12.50" keeps its scale
							// of 2.
							BigDecimal ammount = new BigDecimal(respMap.get("amount").toString());
							result.setAmmount(ammount);
						}
						if(respMap.containsKey("timestamp")) {
							// The Z field expects an RFC 822 offset such as +0000. A timestamp in
							// another shape prints a stack trace and leaves the transaction date
							// unset.
							SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
							try {
								Date transactionDate = s1.parse(respMap.get("timestamp").toString());
								result.setTransactionDate(transactionDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}else {
						result.setSuccess(false);
						result.setMessage("Transation found but without payment information!");
					}
				}
			}else {
				result.setSuccess(false);
				result.setMessage("No response was returned!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Top-level result codes that doProcess treats as a successful payment. The anonymous HashSet
	 * subclass fills itself in an instance initializer, which is why it declares serialVersionUID.
	 */
	private static final Set<String> successCodes =
			new HashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("000.000.000");
			add("000.000.100");
			add("000.100.110");
			add("000.100.111");
			add("000.100.112");
			add("000.300.000");
			add("000.300.100");
			add("000.300.101");
			add("000.300.102");
			add("000.600.000");
		}};

		@Override
		public String getIdentifier() {
			return "ECOMMERCE_SIBSOPP";
		}

		@Override
		public String getShortIdentifier() {
			return "SIBSOPP";
		}

		@Override
		public boolean isActive(String configurationId) throws ConfigurationException {
			// Active only when user id, password and entity id are all non-null and non-empty. A
			// whitespace-only value still counts as set. Calls after the first are served from the
			// SIBSOPPConfigurations cache.
			return
				SIBSOPPConfigurations.getInstance(configurationId).getAuthenticationUserId() != null && !"".equals(SIBSOPPConfigurations.getInstance(configurationId).getAuthenticationUserId()) && SIBSOPPConfigurations.getInstance(configurationId).getAuthenticationPassword() != null && !"".equals(SIBSOPPConfigurations.getInstance(configurationId).getAuthenticationPassword()) && SIBSOPPConfigurations.getInstance(configurationId).getAuthenticationEntityId() != null && !"".equals(SIBSOPPConfigurations.getInstance(configurationId).getAuthenticationEntityId());
		}

	}
