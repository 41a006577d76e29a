/*
 * Starts a phone-based payment on a REST payment gateway and later polls the gateway for its
 * outcome. doInit posts a checkout request built from the PaymentRequest. Only when that checkout
 * returns status code "000" does it post a purchase request. That request carries the customer
 * phone, goes to a URL built from the returned transaction id and is signed with the returned
 * transaction signature. doProcess, run inside a job, queries the status endpoint by the same
 * businessID that doInit sent as merchant transaction id; it retries until a known payment status
 * arrives or the retry budget runs out, then maps that status onto the result. Both methods take
 * the base URL and production flag from SPG_MBWAYConfigurations, and the bearer token and client
 * id from SPGAuthenticationConfigurations, for the same configurationId.
 */
package pt.bratevex.dif.ecommerce.impl.spg.mbway;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.impl.spg.SPGAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBPaymentResponse;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.config.ConfigurationException;
import pt.sibs.pay.spg2.model.checkout.request.Amount;
import pt.sibs.pay.spg2.model.checkout.request.CheckoutPaymentRequest;
import pt.sibs.pay.spg2.model.checkout.request.Merchant;
import pt.sibs.pay.spg2.model.checkout.request.Transaction;
import pt.sibs.pay.spg2.model.checkout.response.CheckoutPaymentResponse;
import pt.sibs.pay.spg2.model.objects.PaymentStatus;
import pt.sibs.pay.spg2.model.payment.mbway.generate.request.MbwayGenerateRequest;
import pt.sibs.pay.spg2.model.payment.status.PaymentStatusResponse;

/**
 * MB WAY payments through the SIBS SPG2 API
 * 
 *
 */
public class ECommerceSPG2MBWAYImpl extends AbstractECommerce<REFMBPaymentResponse> {

	/**
	 * Payment-context key for the country prefix. doInit parses its value as an Integer before
	 * use, so "00351" becomes "351", and a missing or non-numeric value throws
	 * NumberFormatException, which ends doInit as a failure.
	 */
	public static final String            COUNTRY_PREFIX          = "prefixoPais";
	/**
	 * Payment-context key for the number placed after the "#" in the customer phone sent with the
	 * purchase request.
	 */
	public static final String            NR_ADESAO               = "NrAdesaoMBWAY";
	
	private static final Set<String>      successCodes            = new HashSet<String>() {

		private static final long serialVersionUID = 1L;
	};
	private static Set<String>            errorCodesToIgnore      = null;

	/**
	 * Creates an empty set on the first call and returns that same shared set on every later call;
	 * the configurationId argument has no effect on the result.
	 */
	private static Set<String> getErrorCodesToIgnore(String configurationId) throws ConfigurationException {

		if (errorCodesToIgnore == null) {
			errorCodesToIgnore  = new HashSet<>();
		}

		return errorCodesToIgnore;
	}

	/**
	 * Returns true so the framework may run failed payments through processing again.
	 */
	@Override
	public boolean allowReprocessFailedPayments() {
        return true;
    }

	/**
	 * No provider response object is built from the parameters; callers receive null whatever the
	 * success flag.
	 */
	@Override
	public REFMBPaymentResponse createProviderResponse(Map<String, Object> params, boolean success) {
		return null;
	}

	/**
	 * Makes two chained POSTs. The checkout creates the gateway transaction and yields its id and
	 * signature, and the purchase request needs both, so it can only run after a checkout that
	 * answered "000". On success the result holds the transaction id, the signature as security
	 * token and businessID as id. Success here means the purchase is pending, not paid.
	 */
	@Override
	public PaymentExecutionResult<REFMBPaymentResponse> doInit(PaymentRequest paymentRequest, String businessID, String configurationId) {

		PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<>();
		result.setBusinessContext(paymentRequest.getBusinessContext());
		// Starts as failed, so every path that gets no parsable answer or throws leaves success
		// false unless a status check below sets it.
		result.setSuccess(false);

		try {

        	SPG_MBWAYConfigurations conf = SPG_MBWAYConfigurations.getInstance(configurationId);
        	SPGAuthenticationConfigurations authenticationConf = SPGAuthenticationConfigurations.getInstance(configurationId);
			String url;
			// Production mode picks the production URL, otherwise the homologation URL; the chosen
			// base URL is reused, with a suffix, for the purchase call.
			if(conf.getProductionMode()) {
				url = conf.getProductionModeURL();	
			}
			else {
				url = conf.getHomologationModeURL();
			}

			// ------------------------
            // New Builder
            // Get Transaction
            // ------------------------
			
			CheckoutPaymentRequest  checkoutPayment = new CheckoutPaymentRequest();
			
			Merchant merchant = new Merchant();
			merchant.setChannel("web");
			// businessID becomes the merchant transaction id. doProcess later looks up the payment
			// status by this same value, so the two must match.
			merchant.setMerchantTransactionId(businessID);
			merchant.setTerminalId(authenticationConf.getTerminalId());
			
			checkoutPayment.setMerchant(merchant);
			
			Transaction transaction = new Transaction();
			Amount ammount = new Amount();
			ammount.setCurrency("EUR");
			// The BigDecimal amount is sent as a double, e.g. 12.50 goes out as 12.5.
			ammount.setValue(paymentRequest.getAmount().doubleValue());
			
			transaction.setAmount(ammount);
			transaction.setDescription(businessID);
			transaction.setMoto(false);
			List<String> paymentMethod = new ArrayList<>();
			paymentMethod.add("MBWAY");
			transaction.setPaymentMethod(paymentMethod);
			transaction.setPaymentType("PURS");
			// LocalDateTime carries no zone, so the timestamp is the server's local wall-clock
			// time without an offset.
			String dateIso8601 = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);
			transaction.setTransactionTimestamp(dateIso8601);
			
			checkoutPayment.setTransaction(transaction);

            Gson gson = new Gson();
            String json = gson.toJson(checkoutPayment);

			DIFLogger.getLogger().debug("doInit BusinessID: " + businessID);
			DIFLogger.getLogger().debug("Transaction Request: " + json);
			// The stack trace of a fresh Throwable records the call path into doInit in the debug
			// log; it is not an error.
			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );

            OkHttpClient client = new OkHttpClient();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, json);
           
             Request request = new Request.Builder()
                  .url(url)
                  .post(body)
                  .addHeader("Authorization", "Bearer " + authenticationConf.getBearer())
                  .addHeader("X-IBM-Client-Id", authenticationConf.getXIBMClientId())
                  .addHeader("content-type", "application/json")
                  .addHeader("accept", "application/json")
                  .build();

            // This is a synchronous call. An IOException here skips to the outer catch, leaving
            // success false and no id set.
            Response callResponse = client.newCall(request).execute();

            
            String response = callResponse.body().string();

            // The message is still null at this point, so it starts with " Url: " and the chosen
            // URL; later steps append to it.
            result.setMessage((result.getMessage() != null?result.getMessage():"") + " Url: " + url);
            // When the service answers something we must check if it is an error and then we must check the real status
            if (StringUtils.isNotBlank(response)) {
                result.setMessage(result.getMessage() + " - " + response);
                // A non-blank body alone does not mean success; success stays false until the
                // parsed return status is checked.
                result.setSuccess(false);
                
    			DIFLogger.getLogger().debug("doInit BusinessID: " + businessID);
    			DIFLogger.getLogger().debug("Transaction Response: " + response);
    			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );

                CheckoutPaymentResponse checkoutPaymentResponse = null;
                try {
                	// A body that is not valid JSON for CheckoutPaymentResponse is only logged,
                	// leaving the response null.
                	checkoutPaymentResponse = new Gson().fromJson(response, CheckoutPaymentResponse.class);
                }
                catch (Exception ex) {
                	ex.printStackTrace();
                	DIFLogger.getLogger().info(ex);
                }

                if (checkoutPaymentResponse == null) {
                    // Replaces the whole accumulated message, dropping the URL and raw body
                    // appended above.
                    result.setMessage("The response does not contain a result! ");
                }
                else {
                    // The signature is stored as the security token and is also the credential for
                    // the purchase call below.
                    if (checkoutPaymentResponse.getTransactionID() != null){
                        result.setTransactionId(checkoutPaymentResponse.getTransactionID());
                        result.setSecurityToken(checkoutPaymentResponse.getTransactionSignature());
                    }
                    // Only return status code "000" counts as an accepted checkout; a missing
                    // return status counts as failure.
                    result.setSuccess(checkoutPaymentResponse.getReturnStatus() != null && "000".equals(checkoutPaymentResponse.getReturnStatus().getStatusCode()));
                    if (checkoutPaymentResponse.getReturnStatus() != null) {
                    	// The user sees statusMsg. The log message gets statusMsg plus the
                    	// description, when there is one.
                    	String message = checkoutPaymentResponse.getReturnStatus().getStatusMsg();
                        result.setMessageForUser(checkoutPaymentResponse.getReturnStatus().getStatusMsg());
                        if (StringUtils.isNotBlank(checkoutPaymentResponse.getReturnStatus().getStatusDescription())) {
                            message += " - " + checkoutPaymentResponse.getReturnStatus().getStatusDescription();
                        }
                        // The status text is appended straight after the raw body with no
                        // separator.
                        result.setMessage(result.getMessage() + message);
                        
                        // Get Payment

                        if (result.isSuccess()) {
                        	// The purchase call runs only for an accepted checkout. The phone is
                        	// the integer-parsed country prefix, then "#", then the subscriber
                        	// number; for example, prefix "351" and number "900000000" give
                        	// "351#900000000".
                        	MbwayGenerateRequest mbwayGenerateRequest = new MbwayGenerateRequest();
                        	mbwayGenerateRequest.setCustomerPhone(new Integer(paymentRequest.getPaymentContext().get(COUNTRY_PREFIX)).
                        			toString() + "#" + paymentRequest.getPaymentContext().get(NR_ADESAO));
                            gson = new Gson();
                            json = gson.toJson(mbwayGenerateRequest);

                			DIFLogger.getLogger().debug("doInit BusinessID: " + businessID);
                			DIFLogger.getLogger().debug("Payment Request: " + json);
                			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );

                            // The purchase URL extends the base URL, e.g.
                            // base/abc123/mbway-id/purchase for transaction id abc123.
                            url = url + "/" + checkoutPaymentResponse.getTransactionID() + "/mbway-id/purchase";

                            body = RequestBody.create(mediaType, json);
                            
                              // This call authorizes with "Digest " plus the checkout signature
                              // instead of the bearer token.
                              request = new Request.Builder()
                                   .url(url)
                                   .post(body)
                                   .addHeader("Authorization", "Digest " + checkoutPaymentResponse.getTransactionSignature())
                                   .addHeader("X-IBM-Client-Id", authenticationConf.getXIBMClientId())
                                   .addHeader("content-type", "application/json")
                                   .addHeader("accept", "application/json")
                                   .build();

                            callResponse = client.newCall(request).execute();
                            
                            response = callResponse.body().string();

                            // From here the message carries both URLs, the checkout body and the
                            // purchase body.
                            result.setMessage((result.getMessage() != null?result.getMessage():"") + " Url: " + url);
                            // When the service answers something we must check if it is an error and then we must check the real status
                            if (StringUtils.isNotBlank(response)) {
                                result.setMessage(result.getMessage() + " - " + response);
                                // Success from the checkout is reset, so from here on the result
                                // reflects only the purchase answer.
                                result.setSuccess(false);
                                
                    			DIFLogger.getLogger().debug("doInit BusinessID: " + businessID);
                    			DIFLogger.getLogger().debug("Payment Response: " + response);
                    			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );

                                PaymentStatusResponse paymentStatusResponse = null;
                                try {
                                	paymentStatusResponse = new Gson().fromJson(response, PaymentStatusResponse.class);
                                }
                                catch (Exception ex) {
                                	ex.printStackTrace();
                                	DIFLogger.getLogger().info(ex);
                                }
    
                                if (paymentStatusResponse == null) {
                                    // As with the checkout, an unparsable purchase body replaces
                                    // the whole message.
                                    result.setMessage("The response does not contain a result! ");
                                }
                                else {
                                	// Success needs return code "000" and payment status Pending.
                                	// The customer has yet to confirm on the phone, and doProcess
                                	// later finds the final status.
                                	result.setSuccess(paymentStatusResponse.getReturnStatus() != null && "000".equals(paymentStatusResponse.getReturnStatus().getStatusCode()) && PaymentStatus.Pending.toString().equals(paymentStatusResponse.getPaymentStatus()));
                                	// A declined purchase shows its payment status to the user,
                                	// unless the block below replaces it with statusMsg.
                                	if (PaymentStatus.Declined.toString().equals(paymentStatusResponse.getPaymentStatus())) {
                                		result.setMessageForUser(paymentStatusResponse.getPaymentStatus());
                                	}
                                	// Entered only when the return status has a non-blank
                                	// description. The user then sees statusMsg, and the log
                                	// message gets statusMsg with the description.
                                	if (paymentStatusResponse.getReturnStatus() != null && StringUtils.isNotBlank(paymentStatusResponse.getReturnStatus().getStatusDescription())) {
                                		message = paymentStatusResponse.getReturnStatus().getStatusMsg();
                                		result.setMessageForUser(paymentStatusResponse.getReturnStatus().getStatusMsg());
                                		if (StringUtils.isNotBlank(paymentStatusResponse.getReturnStatus().getStatusDescription())) {
                                			message += " - " + paymentStatusResponse.getReturnStatus().getStatusDescription();
                                		}
                                		result.setMessage(result.getMessage() + message);
                                	}
                                }
                            }
                        }
                    }
                }
            }
            else {
                // An empty checkout body is a failure with a fixed message.
                result.setSuccess(false);
                result.setMessage("No response was returned!");
            }

            // Reached only when no exception was thrown, whatever the success value.
            result.setId(businessID);

        } catch (Exception e) {
            // The message keeps whatever was appended before the failure, and the id stays unset.
            result.setSuccess(false);
            e.printStackTrace();
			DIFLogger.getLogger().debug("doInit BusinessID: " + businessID);
			DIFLogger.getLogger().debug("Exception " + e );
			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );
        }

        return result;
    }

	/**
	 * Polls the payment status by merchant transaction id and turns the last answer into the
	 * result. Only status Success gives success. paymentFailed is set to false for Pending,
	 * InProcessing, a blank answer or an exception, so those payments are not marked as failed.
	 * For other statuses paymentFailed is not set here. A message for the user is chosen from the
	 * transaction status code, the return status or the payment status text.
	 */
	@Override
	public PaymentExecutionResult<REFMBPaymentResponse> doProcess(String businessID, String securityToken, String configurationId, REFMBPaymentResponse providerResponse, JobExecution jobExecution) {

		PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<>();
		result.setSuccess(false);

		try { 

			jobExecution.setFeedback("  -> " + this.getClass().getSimpleName() + ".doProcess begin");

			SPG_MBWAYConfigurations conf = SPG_MBWAYConfigurations.getInstance(configurationId);
        	SPGAuthenticationConfigurations authenticationConf = SPGAuthenticationConfigurations.getInstance(configurationId);

			String url;
			if(conf.getProductionMode()) {
				url = conf.getProductionModeURL();	
			}
			else {
				url = conf.getHomologationModeURL();
			}

			// The status lookup uses businessID, the merchant transaction id sent by doInit.
			url = url + "/status?merchantTransactionId=" + businessID;

			// The full status URL is reported to the job feedback only in production mode.
			if(conf.getProductionMode()) {
				jobExecution.setFeedback("  -> " + this.getClass().getSimpleName() + ".doProcess URL:" + url);
			}

        	String response = null;
        	int count = 0;
        	int totalRetries = 5;
			// Retry count and interval come from the default (null id)
			// SIBSOPPAuthenticationConfigurations, not from configurationId. Without values there,
			// the loop uses 5 attempts and 2 seconds.
			if (SIBSOPPAuthenticationConfigurations.getInstance(null).getTotalRetries() != null) {
				totalRetries = SIBSOPPAuthenticationConfigurations.getInstance(null).getTotalRetries();
			}
        	int retryIntervalInSeconds = 2;
			if (SIBSOPPAuthenticationConfigurations.getInstance(null).getRetryIntervalInSeconds() != null) {
				retryIntervalInSeconds = SIBSOPPAuthenticationConfigurations.getInstance(null).getRetryIntervalInSeconds();
			}
        	Response callResponse = null;
        	PaymentStatusResponse paymentStatusResponse = null;
			// Each pass makes one GET. With the defaults, a status that never settles costs 5
			// calls and 10 seconds of sleep, since a sleep also follows the last attempt. A
			// totalRetries of 0 makes no call and leaves response null.
			while (count < totalRetries) {
				count = count + 1;

	            OkHttpClient client = new OkHttpClient();

	             Request request = new Request.Builder()
	                  .url(url)
	                  .get()
	                  .addHeader("Authorization", "Bearer " + authenticationConf.getBearer())
	                  .addHeader("X-IBM-Client-Id", authenticationConf.getXIBMClientId())
	                  .addHeader("content-type", "application/json")
	                  .addHeader("accept", "application/json")
	                  .build();

				callResponse = client.newCall(request).execute();
				
				jobExecution.setFeedback("  -> " + this.getClass().getSimpleName() + ".doProcess responseCode:" + callResponse.code());

				// A non-200 answer keeps its body as response but leaves paymentStatusResponse as
				// any earlier attempt parsed it.
				if (callResponse.code() != 200) {
					response = callResponse.body().string();
					Thread.sleep(retryIntervalInSeconds * 1000);
				} else {
					
					response = callResponse.body().string();
	                try {
	                	paymentStatusResponse = new Gson().fromJson(response, PaymentStatusResponse.class);
	                }
	                catch (Exception ex) {
	                	ex.printStackTrace();
	                	DIFLogger.getLogger().info(ex);
	                }
	                // Polling continues when nothing parsed, no payment status came back, or the
	                // status is not one of Success, Declined, Timeout, Pending or Error;
	                // InProcessing, for example, leads to another attempt.
	                if (paymentStatusResponse == null || 
	                		paymentStatusResponse.getPaymentStatus() == null || 
	                		(
	                				!(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Success.toString())) &&
	                		   		!(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Declined.toString())) &&
	                		   		!(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Timeout.toString())) && 
	                		   		!(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Pending.toString())) && 
	                		   		!(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Error.toString()))
	                		)
	                ) {
						Thread.sleep(retryIntervalInSeconds * 1000);
	                }
	                else {
	        			// A recognised status ends the loop by exhausting the counter.
	        			count = totalRetries;
	                }
	            	
				}
			}		


            
            result.setMessage((result.getMessage() != null?result.getMessage():"") + "Url: " + url);

            jobExecution.setFeedback("  -> " + this.getClass().getSimpleName() + ".doProcess response:" + response);

			DIFLogger.getLogger().debug("  -> " + this.getClass().getSimpleName() + ".doProcess response:" + response);
			DIFLogger.getLogger().debug("doProcess" + " BusinessID: " + businessID);
			DIFLogger.getLogger().debug("Payment Response: " + response);
			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );

            // When the service answers something we must check if it is an error and then we must check the real status
            result.setMessage((result.getMessage() != null?result.getMessage():"") + " Url: " + url);
			// response holds the body of the last attempt, which may be a non-200 error body,
			// while paymentStatusResponse may come from an earlier 200 attempt.
			if (StringUtils.isNotBlank(response)) {
                result.setMessage(result.getMessage() + " - " + response);
				result.setSuccess(false);

                if (paymentStatusResponse == null) {
                    result.setMessage(result.getMessage() + " - The response does not contain a result! ");
                }
                else {
                	// With no payment status, the message is replaced by the HTTP reason phrase
                	// and code of the last call.
                	if (paymentStatusResponse.getPaymentStatus() == null) {
                		if (callResponse != null) {
                			result.setSuccess(false);
                			result.setMessage(callResponse.message() + " - " + callResponse.code());
                		}
                        else {
                			result.setSuccess(false);
                        	result.setMessage(result.getMessage() + " - Transaction found but without payment information!");
                        }
                	} else {
                		// The return-status description is appended with no separator.
                		if (paymentStatusResponse.getReturnStatus() != null && StringUtils.isNotBlank(paymentStatusResponse.getReturnStatus().getStatusDescription())) {
                    		result.setMessage(result.getMessage() + paymentStatusResponse.getReturnStatus().getStatusDescription());
                        }
                		if (paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Success.toString())) {
                            result.setSuccess(true);
                		} else {
                			// Pending and InProcessing are still open, so paymentFailed is set to
                			// false and no user message is set.
                			if (paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Pending.toString()) || paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.InProcessing.toString())) {
                				result.setPaymentFailed(false);
                			} else {
                        		// Transaction status codes starting with "E" are errors; the user
                        		// sees the code and its description.
                        		if (paymentStatusResponse.getTransactionStatusCode() != null && paymentStatusResponse.getTransactionStatusCode().startsWith("E")) {
                        			result.setMessageForUser(paymentStatusResponse.getTransactionStatusCode() + " - " + paymentStatusResponse.getTransactionStatusDescription());
                        				// Eexxx - Error
                        		} else {
                            		// Otherwise, a non-"000" return status with a description is
                            		// shown as code and description. Failing that, the user sees
                            		// the bare payment status, e.g. "Declined" or "Timeout".
                            		if (paymentStatusResponse.getReturnStatus() != null && !"000".equals(paymentStatusResponse.getReturnStatus().getStatusCode()) && StringUtils.isNotBlank(paymentStatusResponse.getReturnStatus().getStatusDescription())) {
                                		result.setMessageForUser(paymentStatusResponse.getReturnStatus().getStatusCode() + " - " + paymentStatusResponse.getReturnStatus().getStatusDescription());
                                	} else {
                                		result.setMessageForUser(paymentStatusResponse.getPaymentStatus());	
                                		}
                        		}
                			}
                		}
                		if (paymentStatusResponse.getAmount() != null) {
                			// The amount is set whenever the response carries one, whatever the
                			// payment status.
                			BigDecimal ammount = new BigDecimal(paymentStatusResponse.getAmount().getValue());
                			result.setAmmount(ammount);
                		}
                		// The end time is cut at the first '.', and 'T' becomes a space, so
                		// "yyyy-MM-ddThh:mm:ss.SSS" parses as "yyyy-MM-dd HH:mm:ss". Parsing uses
                		// the JVM's default time zone, and DateFormat.parse ignores any text after
                		// the seconds, such as a zone suffix when no fraction is present.
                		if (paymentStatusResponse.getExecution() != null && paymentStatusResponse.getExecution().getEndTime() != null) {
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                			String date = paymentStatusResponse.getExecution().getEndTime();
                			String[] dateSplit = date.split("\\.");
                			date = dateSplit[0];
                			date = date.replace("T", " ");
                			try {
								Date transactionDate = s.parse(date);
								result.setTransactionDate(transactionDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
                		}
                	}
                }
			}
			else {
				// A blank or absent body, including when no attempt ran, is not counted as a
				// failed payment.
				result.setSuccess(false);
				result.setPaymentFailed(false);
				result.setMessage("No response was returned!");
			}

		} catch(Exception ex) {
			// Any exception, including an interrupted sleep, replaces the message and leaves
			// paymentFailed false.
			result.setSuccess(false);
			result.setPaymentFailed(false);
			result.setMessage("Error: " + ex);
			ex.printStackTrace();
			DIFLogger.getLogger().debug("doProcess" + " BusinessID: " + businessID);
			DIFLogger.getLogger().debug("Exception " + ex );
			DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()) );
		}

		// Runs after the catch as well, so the job feedback gets the end marker even after an
		// exception.
		jobExecution.setFeedback("  -> " + this.getClass().getSimpleName() + ".doProcess end");
		DIFLogger.getLogger().debug("  -> " + this.getClass().getSimpleName() + ".feedback :" + jobExecution.getFeedback());

		return result;

	}


	@Override
    public String getIdentifier() {
        return "ECOMMERCE_SPG2_MBWAY";
    }

	@Override
    public String getShortIdentifier() {
        return "SPG2MBY";
    }

    /**
     * Active only when both the bearer token and the client id for this configuration are
     * non-blank; SPG_MBWAYConfigurations is not consulted.
     */
    @Override
    public boolean isActive(String configurationId) throws ConfigurationException {
        return StringUtils.isNotBlank(SPGAuthenticationConfigurations.getInstance(configurationId).getBearer()) &&
                StringUtils.isNotBlank(SPGAuthenticationConfigurations.getInstance(configurationId).getXIBMClientId());
    }

}
