/*
 * Creates payment references through a remote JSON checkout API and later checks their status, as
 * one provider behind AbstractECommerce. doInit builds a checkout request from the PaymentRequest
 * and posts it with a bearer token. If the checkout answers with status code "000", doInit posts a
 * second request to generate a reference, signed with the transaction signature the checkout
 * returned, and puts the reference and amount into the result and back into the caller's payment
 * context. doProcess later polls a status endpoint by merchant transaction id, retrying until a
 * known payment status arrives, and maps that status onto the result. Endpoints and credentials
 * come from per-configuration singletons, and isActive requires both credentials to be present.
 */
package pt.bratevex.dif.ecommerce.impl.spg.refmb;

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
import java.util.Calendar;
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
import pt.bratevex.dif.ecommerce.refmb.sibsrealtime.SIBSOPPRefMBRealTimeConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.sibs.pay.spg2.model.checkout.request.Amount;
import pt.sibs.pay.spg2.model.checkout.request.CheckoutPaymentRequest;
import pt.sibs.pay.spg2.model.checkout.request.MaxAmount;
import pt.sibs.pay.spg2.model.checkout.request.Merchant;
import pt.sibs.pay.spg2.model.checkout.request.MinAmount;
import pt.sibs.pay.spg2.model.checkout.request.PaymentReference;
import pt.sibs.pay.spg2.model.checkout.request.Transaction;
import pt.sibs.pay.spg2.model.checkout.response.CheckoutPaymentResponse;
import pt.sibs.pay.spg2.model.objects.PaymentStatus;
import pt.sibs.pay.spg2.model.payment.reference.generate.result.ReferenceGenerateResult;
import pt.sibs.pay.spg2.model.payment.status.PaymentStatusResponse;

public class ECommerceSPG2RefMBRealTimeImpl extends AbstractECommerce<REFMBPaymentResponse> {

    private static final Set<String>        successCodes        = new HashSet<String>() {

        private static final long serialVersionUID = 1L;

        {
            add("000.000.000");
            add("000.000.100");
            add("000.100.110");
            add("000.100.111");
            add("000.100.112");
        }
    };

    private static Set<String> errorCodesToIgnore = null;

    /**
     * Creates the set on the first call and returns that same static instance afterwards, so every
     * configuration id shares one set.
     */
    private static Set<String> getErrorCodesToIgnore(String configurationId) throws ConfigurationException {
        if (errorCodesToIgnore == null) {
            errorCodesToIgnore = new HashSet<String>();
        }
        return errorCodesToIgnore;
    }

    @Override
    public boolean allowReprocessFailedPayments() {
        return true;
    }

    @Override
	public REFMBPaymentResponse createProviderResponse(Map<String, Object> params, boolean success) {
		return null;
	}

    @Override
    public PaymentExecutionResult<REFMBPaymentResponse> doInit(PaymentRequest paymentRequest, String businessID, String configurationId) {
    	PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<REFMBPaymentResponse>();
        result.setBusinessContext(paymentRequest.getBusinessContext());
        // Starts as failure, so any exit before the status checks, including the catch at the end,
        // reports failure.
        result.setSuccess(false);

        try {
        	SPG_RefMBRealTimeConfigurations conf = SPG_RefMBRealTimeConfigurations.getInstance(configurationId);
        	SPGAuthenticationConfigurations authenticationConf = SPGAuthenticationConfigurations.getInstance(configurationId);

        	String url;

            // The production flag picks which base URL both calls build on.
            if (conf.getProductionMode()) {
                url = conf.getProductionModeURL();
            } else {
                url = conf.getHomologationModeURL();
            }

            CheckoutPaymentRequest checkoutPayment = new CheckoutPaymentRequest();

            Merchant merchant = new Merchant();
            merchant.setChannel("web");
            // businessID becomes the merchant transaction id, which is the key doProcess later
            // uses to query the status.
            merchant.setMerchantTransactionId(businessID);
            merchant.setTerminalId(authenticationConf.getTerminalId());

            checkoutPayment.setMerchant(merchant);

            Transaction transaction = new Transaction();

            Amount amount = new Amount();
            amount.setCurrency("EUR");
            // The BigDecimal amount is sent as a double in the checkout request.
            amount.setValue(Double.valueOf(paymentRequest.getAmount().doubleValue()));

            transaction.setAmount(amount);
            transaction.setDescription(businessID);
            transaction.setMoto(false);

            List<String> paymentMethod = new ArrayList<String>();
            paymentMethod.add("CARD");
            paymentMethod.add("REFERENCE");

            transaction.setPaymentMethod(paymentMethod);
            transaction.setPaymentType("AUTH");

            // LocalDateTime carries no zone, so this timestamp is printed without an offset,
            // unlike the two reference datetimes below.
            String iso8601Date = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);

            transaction.setTransactionTimestamp(iso8601Date);

            checkoutPayment.setTransaction(transaction);

            PaymentReference paymentReference = new PaymentReference();

            paymentReference.setEntity(conf.getEntity());
            // Z prints the offset as +hhmm; the substring step further down inserts the colon the
            // request needs.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSSZ");

            Date dateInit = DateUtils.stringToSimpleDate(paymentRequest.getPaymentContext().get("dateInit"));
            Calendar dateLimit = null;

            // The context's dateLimit is used only when it is present and later than dateInit.
            if (paymentRequest.getPaymentContext().containsKey("dateLimit")) {
            	dateLimit = Calendar.getInstance();
            	dateLimit.setTime(DateUtils.stringToSimpleDate(paymentRequest.getPaymentContext().get("dateLimit")));
            }

            // Falls back when no limit is given or the limit is not after dateInit. With
            // limitDaysToPay of 3, the limit becomes now plus 3 × 86400000 ms. With no configured
            // value, it becomes dateInit plus 2 days.
            if (dateLimit == null || dateLimit.getTime().compareTo(dateInit) <= 0) {
            	Long limitDaysToPay = SIBSOPPRefMBRealTimeConfigurations.getInstance(configurationId).getLimitDaysToPay();

            	if (dateLimit == null) {
            		dateLimit = Calendar.getInstance();
            	}

            	if (limitDaysToPay != null) {
            		dateLimit.setTime(new Date(Calendar.getInstance().getTimeInMillis() + (86400000L * limitDaysToPay)));
            	} else {
            		limitDaysToPay = 2L;
                    dateLimit.setTime(new Date(dateInit.getTime() + (86400000L * limitDaysToPay)));
            	}
            }

            // Moves the limit to 23:59:59 on its day, so the reference stays valid to the end of
            // that day; milliseconds keep whatever value they had.
            dateLimit.set(Calendar.HOUR_OF_DAY, 23);
            dateLimit.set(Calendar.MINUTE, 59);
            dateLimit.set(Calendar.SECOND, 59);

            // The caller receives the same limit that is sent as the reference's final datetime.
            result.setDateLimit(dateLimit.getTime());

            String dateInitStr = sdf.format(dateInit);
            // The formatted text has 28 characters: 23 for date, time and milliseconds, then an
            // offset like +0100. Cutting at 26 and inserting ":" turns +0100 into +01:00.
            dateInitStr = dateInitStr.substring(0, 26) + ":" + dateInitStr.substring(26, 28);

            String dateLimitStr = sdf.format(dateLimit.getTime());
            dateLimitStr = dateLimitStr.substring(0, 26) + ":" + dateLimitStr.substring(26, 28);

            // Min and max both equal the request amount, so the reference is requested for exactly
            // one value.
            MinAmount minAmount = new MinAmount();
            minAmount.setCurrency("EUR");
            minAmount.setValue(paymentRequest.getAmount().doubleValue());

            paymentReference.setMinAmount(minAmount);

            MaxAmount maxAmount = new MaxAmount();
            maxAmount.setCurrency("EUR");
            maxAmount.setValue(paymentRequest.getAmount().doubleValue());

            paymentReference.setMaxAmount(maxAmount);

            paymentReference.setInitialDatetime(dateInitStr);
            paymentReference.setFinalDatetime(dateLimitStr);

            transaction.setPaymentReference(paymentReference);

            Gson gson = new Gson();
            String json = gson.toJson(checkoutPayment);

            DIFLogger.getLogger().debug("doProcess BusinessID: " + businessID);
            DIFLogger.getLogger().debug("Transaction Request: " + json);
            // Builds a Throwable only to log the current call stack at debug level.
            DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()));


            OkHttpClient client = new OkHttpClient();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, json);
            // The checkout call authenticates with the configured bearer token and client id
            // header.
            Request request = new Request.Builder()
              .url(url)
              .post(body)
              .addHeader("Authorization", "Bearer " + authenticationConf.getBearer())
              .addHeader("X-IBM-Client-Id", authenticationConf.getXIBMClientId())
              .addHeader("content-type", "application/json")
              .addHeader("accept", "application/json")
              .build();

            // The HTTP status code is not checked here; whatever body comes back, error or not,
            // goes through the same parsing below.
            Response callResponse = client.newCall(request).execute();

            String response = callResponse.body().string();

            // Guards against a null message before appending, so the text begins with the URL.
            result.setMessage((result.getMessage() != null ? result.getMessage() : "") + " Url: " + url);

            if (StringUtils.isNotBlank(response)) {
            	result.setMessage(result.getMessage() + " - " + response);
            	// Stays false until the parsed return status proves otherwise.
            	result.setSuccess(false);

                CheckoutPaymentResponse checkoutPaymentResponse = null;

                try {
                	// A body that is not valid JSON is logged, and checkoutPaymentResponse stays
                	// null.
                	checkoutPaymentResponse = new Gson().fromJson(response, CheckoutPaymentResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();

                	DIFLogger.getLogger().info(ex);
                }

                if (checkoutPaymentResponse == null) {
                	// Replaces, rather than appends to, the message built so far.
                	result.setMessage("The response does not contain a result! ");
                } else {
                	// The transaction id is reused as the path of the second call, and its
                	// signature both authorises that call and is stored as the security token.
                	if (checkoutPaymentResponse.getTransactionID() != null) {
						result.setTransactionId(checkoutPaymentResponse.getTransactionID());
						result.setSecurityToken(checkoutPaymentResponse.getTransactionSignature());
					}

                    // Only status code "000" counts as a successful checkout; a missing return
                    // status means failure.
                    result.setSuccess(checkoutPaymentResponse.getReturnStatus() != null && "000".equals(checkoutPaymentResponse.getReturnStatus().getStatusCode()));

                    // The message handling and the whole reference-generation step run when the
                    // checkout has a return status.
                    if (checkoutPaymentResponse.getReturnStatus() != null) {
	                	String message = checkoutPaymentResponse.getReturnStatus().getStatusMsg();

	                	// The user-facing message is the bare status message, while the internal
	                	// message also gets the description.
	                	result.setMessageForUser(checkoutPaymentResponse.getReturnStatus().getStatusMsg());

	                	if (StringUtils.isNotBlank(checkoutPaymentResponse.getReturnStatus().getStatusDescription())) {
	                		message += " - " + checkoutPaymentResponse.getReturnStatus().getStatusDescription();
	                	}

	                	result.setMessage(result.getMessage() + message);

						if (result.isSuccess()) {


                            // Builds the URL from the base: base + "/" + transactionID +
                            // "/service-reference/generate".
                            url = url + "/" + checkoutPaymentResponse.getTransactionID() + "/service-reference/generate";
                            // The generate call posts an empty body and authenticates with "Digest
                            // " plus the checkout's transaction signature instead of the bearer
                            // token.
                            body = RequestBody.create(mediaType, "");
                            request = new Request.Builder()
                              .url(url)
                              .post(body)
                              .addHeader("Authorization", "Digest " + checkoutPaymentResponse.getTransactionSignature())
                              .addHeader("X-IBM-Client-Id", authenticationConf.getXIBMClientId())
                              .addHeader("content-type", "application/json")
                              .addHeader("accept", "application/json")
                              .build();

                            // Reuses the same client and media type as the checkout call.
                            callResponse = client.newCall(request).execute();
							response = callResponse.body().string();

							DIFLogger.getLogger().debug("doProcess BusinessID: " + businessID);
							DIFLogger.getLogger().debug("Reference Request: " + response);
						    DIFLogger.getLogger().debug("FullStackTrace: " + ExceptionUtils.getFullStackTrace(new Throwable()));

						    result.setMessage((result.getMessage() != null ? result.getMessage() : "") + " Url: " + url);

						    if (StringUtils.isNotBlank(response)) {
						    	result.setMessage(result.getMessage() + " - " + response);
						    	// Success from the checkout is cleared, so the final result
						    	// depends only on the generate response.
						    	result.setSuccess(false);

						    ReferenceGenerateResult referenceGenerateResult = null;

			                try {
			                	referenceGenerateResult =
			                            new Gson().fromJson(response, ReferenceGenerateResult.class);
			                    }
			                catch (Exception ex) {
			                    ex.printStackTrace();

			                	DIFLogger.getLogger().info(ex);
			                }

							if (referenceGenerateResult == null) {
			                	// As with the checkout, a parse failure overwrites the accumulated
			                	// message.
			                	result.setMessage("The response does not contain a result! ");
			                } else {
			                	// Success needs all four conditions: status code "000", payment
			                	// status Pending, a reference object, and a non-blank reference.
			                	// For example, "000" with an empty reference still fails.
			                	result.setSuccess(referenceGenerateResult.getReturnStatus() != null && "000".equals(referenceGenerateResult.getReturnStatus().getStatusCode()) &&
			                			PaymentStatus.Pending.toString().equals(referenceGenerateResult.getPaymentStatus()) &&
			                			referenceGenerateResult.getPaymentReference() != null && StringUtils.isNotBlank(referenceGenerateResult.getPaymentReference().getReference()));

			                	if (referenceGenerateResult.getReturnStatus() != null) {
				                	message = referenceGenerateResult.getReturnStatus().getStatusMsg();

				                	result.setMessageForUser(referenceGenerateResult.getReturnStatus().getStatusMsg());

				                	if (StringUtils.isNotBlank(referenceGenerateResult.getReturnStatus().getStatusDescription())) {
				                		message += " - " + referenceGenerateResult.getReturnStatus().getStatusDescription();
				                	}

				                	result.setMessage(result.getMessage() + message);

				                	if (result.isSuccess()) {
							            // The token is the checkout transaction id, and the
							            // transaction date is the local time of this call, not a
							            // time sent back by the server.
							            REFMBPaymentResponse providerResponse = new REFMBPaymentResponse();

			                			providerResponse.setAmount(new BigDecimal(referenceGenerateResult.getPaymentReference().getAmount().getValue()));
							            providerResponse.setReference(referenceGenerateResult.getPaymentReference().getReference());
							            providerResponse.setEntity(referenceGenerateResult.getPaymentReference().getEntity());
							            providerResponse.setToken(checkoutPaymentResponse.getTransactionID());
							            providerResponse.setTransactionDate(new Date());

							            result.setProviderResponse(providerResponse);

							            // The reference and amount are written back into the
							            // caller's payment context. The amount is stored in
							            // plain notation, without an exponent.
							            paymentRequest.getPaymentContext().put("reference", referenceGenerateResult.getPaymentReference().getReference());
							            // The amount is parsed from the value's text form, so
							            // toPlainString turns exponent text such as 1.5E2 into
							            // 150.
							            paymentRequest.getPaymentContext().put("amount", new BigDecimal(referenceGenerateResult.getPaymentReference().getAmount().getValue().toString()).toPlainString());
							        }
			                	}
			                }

			                }
			                }
	                }
                }
            } else {
        		result.setSuccess(false);
    			// Reached only when the checkout body is blank.
    			result.setMessage("No response was returned!");
        	}

            // The id is set only when no exception escaped the steps above; the catch leaves it
            // unset.
            result.setId(businessID);
        }
        catch (Exception e) {
            // Network, parsing or null-value errors all end here as failure, keeping whatever
            // message had been built.
            result.setSuccess(false);

            e.printStackTrace();
        }

        return result;
    }

    @Override
    public PaymentExecutionResult<REFMBPaymentResponse> doProcess(String businessID, String securityToken, String configurationId, REFMBPaymentResponse providerResponse, JobExecution jobExecution) {
    	PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<REFMBPaymentResponse>();
    	result.setSuccess(false);

    	try {
            jobExecution.setFeedback("  -> " + getClass().getSimpleName() + ".doProcess begin");
    		SPG_RefMBRealTimeConfigurations conf = SPG_RefMBRealTimeConfigurations.getInstance(configurationId);
            SPGAuthenticationConfigurations authenticationConf = SPGAuthenticationConfigurations.getInstance(configurationId);

            String url;

            if (conf.getProductionMode()) {
                url = conf.getProductionModeURL();
            } else {
                url = conf.getHomologationModeURL();
            }

            // The status query uses the same businessID that doInit sent as the merchant
            // transaction id.
            url = url + "/status?merchantTransactionId=" + businessID;

            if (conf.getProductionMode()) {
                // The full query URL goes to job feedback only in production mode.
                jobExecution.setFeedback("  -> " + getClass().getSimpleName() + ".doProcess URL:" + url);
            }

            String response = null;
            int count = 0;
            // Defaults are 5 attempts at 2-second intervals. Both values can be overridden from
            // the authentication configuration fetched with a null id, not with configurationId.
            int totalRetries = 5;

            if (SIBSOPPAuthenticationConfigurations.getInstance(null).getTotalRetries() != null) {
            	totalRetries = SIBSOPPAuthenticationConfigurations.getInstance(null).getTotalRetries();
            }

            int retryIntervalInSeconds = 2;

            if (SIBSOPPAuthenticationConfigurations.getInstance(null).getRetryIntervalInSeconds() != null) {
            	retryIntervalInSeconds = SIBSOPPAuthenticationConfigurations.getInstance(null).getRetryIntervalInSeconds();
            }

            PaymentStatusResponse paymentStatusResponse = null;

            Response callResponse = null;
            // Each attempt builds a new client. An attempt that does not end the loop sleeps
            // afterwards, including the last one, so 5 attempts at 2 seconds add up to 10 seconds
            // of waiting.
            while ((count) < totalRetries) {
            	count++;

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

                jobExecution.setFeedback("  -> " + getClass().getSimpleName() + ".doProcess responseCode:" + callResponse.code());

                if (callResponse.code() == 200) {
                    // Only a 200 response is parsed. For other codes the error body still replaces
                    // response, but paymentStatusResponse keeps any value from an earlier attempt.
                    response = callResponse.body().string();

                    try {
                    	// When parsing throws, paymentStatusResponse keeps its previous value,
                    	// which may be null.
                    	paymentStatusResponse = new Gson().fromJson(response, PaymentStatusResponse.class);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();

                    	DIFLogger.getLogger().info(ex);
                    }

                    // Stops on any of five known statuses. InProcessing, unknown or missing
                    // statuses are retried until the attempts run out.
                    if (paymentStatusResponse != null && paymentStatusResponse.getPaymentStatus() != null && (
                    		(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Success.toString())) ||
                    		(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Declined.toString())) ||
                    		(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Timeout.toString())) ||
                    		(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Pending.toString())) ||
                    		(paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Error.toString())))) {
                    	break;
                    } else {
                    	// Converts the interval in seconds to the milliseconds that sleep expects.
                    	Thread.sleep(retryIntervalInSeconds * 1000);
                    }
                } else {
                	response = callResponse.body().string();

                	Thread.sleep(retryIntervalInSeconds * 1000);
                }
            }

        	result.setMessage((result.getMessage() != null ? result.getMessage() : "") + "Url: " + url);

            // Job feedback gets the raw body of the last attempt, whatever its HTTP code.
            jobExecution.setFeedback("  -> " + getClass().getSimpleName() + ".doProcess response:" + response);
            DIFLogger.getLogger().debug("  -> " + getClass().getSimpleName() + ".doProcess response:" + response);

            result.setMessage((result.getMessage() != null ? result.getMessage() : "") + " Url: " + url);

        	// A blank or null body, for example when no attempt ran, falls to the final else
        	// branch.
        	if (StringUtils.isNotBlank(response)) {
            	result.setMessage(result.getMessage() + " - " + response);
            	result.setSuccess(false);

                if (paymentStatusResponse == null) {
                	result.setMessage(result.getMessage() + " - " + "The response does not contain a result! ");
                } else {
                	if (paymentStatusResponse.getPaymentStatus() != null) {
                		if (paymentStatusResponse.getReturnStatus() != null && StringUtils.isNotBlank(paymentStatusResponse.getReturnStatus().getStatusDescription())) {
                    		result.setMessage(result.getMessage() + paymentStatusResponse.getReturnStatus().getStatusDescription());
	                	}

	                	// Success is the only status that sets success. Pending and InProcessing
	                	// leave success false but mark the payment as not failed, so it can be
	                	// checked again. Every other status gets a user message.
	                	if (paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Success.toString())) {
	                		result.setSuccess(true);
	                	} else if (paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.Pending.toString()) || paymentStatusResponse.getPaymentStatus().equals(PaymentStatus.InProcessing.toString())) {
	                		result.setPaymentFailed(false);
	                	} else {
	                		// User message precedence: a transaction status code starting with "E"
	                		// with its description, then a non-"000" return status with a
	                		// description, then the bare payment status.
	                		if (paymentStatusResponse.getTransactionStatusCode() != null && paymentStatusResponse.getTransactionStatusCode().startsWith("E")) {
	                			result.setMessageForUser(paymentStatusResponse.getTransactionStatusCode() + " - " + paymentStatusResponse.getTransactionStatusDescription());
	                		} else if (paymentStatusResponse.getReturnStatus() != null && !"000".equals(paymentStatusResponse.getReturnStatus().getStatusCode())  && StringUtils.isNotBlank(paymentStatusResponse.getReturnStatus().getStatusDescription())) {
		                		result.setMessageForUser(paymentStatusResponse.getReturnStatus().getStatusCode() + " - " + paymentStatusResponse.getReturnStatus().getStatusDescription());
		                	} else {
		                		result.setMessageForUser(paymentStatusResponse.getPaymentStatus());
		                	}
	                	}

	                	if (paymentStatusResponse.getAmount() != null) {
	                		// The amount is copied whatever the status, when the response has one.
	                		BigDecimal ammount = new BigDecimal(paymentStatusResponse.getAmount().getValue());

	                		result.setAmmount(ammount);
	                	}

	                	if (paymentStatusResponse.getExecution() != null && paymentStatusResponse.getExecution().getEndTime() != null) {
	                		// Drops everything from the first "." onward and replaces T with a
	                		// space. For example, a value shaped like
	                		// yyyy-MM-ddTHH:mm:ss.SSS+hh:mm becomes yyyy-MM-dd HH:mm:ss, read in
	                		// the local zone.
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
                	} else if (callResponse != null) {
                		result.setSuccess(false);
                    	result.setMessage(callResponse.message() + " - " + callResponse.code());
                	} else {
                		result.setSuccess(false);
                    	result.setMessage(result.getMessage() + " - " + "Transaction found but without payment information!");
                	}
                }
        	} else {
        		// No body at all counts as not failed, so the payment stays open for another
        		// check.
        		result.setSuccess(false);
        		result.setPaymentFailed(false);
    			result.setMessage("No response was returned!");
        	}
        }
        catch (Exception e) {
        	// Exceptions, including interrupted sleeps and network errors, also leave the payment
        	// as not failed and put the exception text in the message.
        	result.setSuccess(false);
        	result.setPaymentFailed(false);
        	result.setMessage("Error: " + e);

            e.printStackTrace();
        }

        // Runs after both the normal path and the catch, so the end marker is always written.
        jobExecution.setFeedback("  -> " + getClass().getSimpleName() + ".doProcess end");
        DIFLogger.getLogger().debug("  -> " + getClass().getSimpleName() + ".feedback :" + jobExecution.getFeedback());

    	return result;
    }

    @Override
    public String getIdentifier() {
        return "ECOMMERCE_SPG2_REFMB";
    }

    @Override
    public String getShortIdentifier() {
        return "SPG2RT";
    }

    @Override
    public boolean isActive(String configurationId) throws ConfigurationException {
		// Active only when both the bearer token and the client id are non-blank for this
		// configuration; either one missing disables the provider.
		return StringUtils.isNotBlank(SPGAuthenticationConfigurations.getInstance(configurationId).getBearer())
				&& StringUtils.isNotBlank(SPGAuthenticationConfigurations.getInstance(configurationId).getXIBMClientId());
    }
}
