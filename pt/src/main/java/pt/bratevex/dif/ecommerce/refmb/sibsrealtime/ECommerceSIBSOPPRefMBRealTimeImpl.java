/*
 * Creates and then checks Multibanco payment references through an HTTPS payment gateway, chosen
 * by a configuration id. doInit posts a form-encoded PA request with amount, entity, an initial
 * date and a limit date. On a success code it stores the returned id as both transaction id and
 * security token, and it writes the reference and amount into the payment context. doProcess later
 * queries the gateway by merchant transaction id and looks for an RC entry whose referencedId
 * matches that token to mark success. Failing that, it marks the payment failed once a matching PA
 * entry's limit date plus two days has passed.
 */
package pt.bratevex.dif.ecommerce.refmb.sibsrealtime;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBPaymentResponse;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.utils.SIBSOPPUtils;
import pt.bratevex.dif.utils.http.JSONUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The type argument is the provider response that doInit attaches to a successful result.
 */
public class ECommerceSIBSOPPRefMBRealTimeImpl extends AbstractECommerce<REFMBPaymentResponse> {

    /**
     * Result codes that doInit treats as success, compared as exact strings against result.code;
     * doProcess judges success from the payments list instead.
     */
    private static final Set<String> successCodes = new HashSet<String>() {

		// The anonymous subclass inherits Serializable from HashSet and so carries its own version
		// id.
		private static final long serialVersionUID = 1L;

		{
            add("000.000.000");
            add("000.000.100");
            add("000.100.110");
            add("000.100.111");
            add("000.100.112");
        }
    };

    /**
     * Read and written only inside synchronized getErrorCodesToIgnore, so a plain HashMap is
     * enough; a null configuration id is a valid key, and entries are never replaced.
     */
    private static Map<String, Set<String>> errorCodesToIgnoreByConfiguration = new HashMap<>();

    /**
     * Built once for each configurationId, from its configuration; later calls for it return the
     * same set. A single code, or a comma-separated list trimmed around the commas, is added.
     */
    private static synchronized Set<String> getErrorCodesToIgnore(String configurationId) throws ConfigurationException {
        Set<String> errorCodesToIgnore = errorCodesToIgnoreByConfiguration.get(configurationId);
        if (errorCodesToIgnore == null) {
            errorCodesToIgnore = new HashSet<>();
            // These three codes are in every configuration's set, whatever the extra list holds.
            errorCodesToIgnore.add("800.120.100");
            errorCodesToIgnore.add("800.400.500");
            errorCodesToIgnore.add("000.200.000");

            SIBSOPPRefMBRealTimeConfigurations conf = SIBSOPPRefMBRealTimeConfigurations.getInstance(configurationId);

            if (!StringUtils.isEmpty(conf.getExtraErrorCodesToIgnore())) {
                // Example: "a, b ,c" splits into "a", "b" and "c"; a value without a comma is
                // added exactly as read.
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
    public REFMBPaymentResponse createProviderResponse(Map<String, Object> params, boolean success) {
        return null;
    }

    /**
     * Never throws, because every failure ends in the catch with success false. The payment
     * context must hold "dateInit" and "entity", and may hold "dateLimit". On success the caller's
     * context gains "reference" and "amount".
     */
    public PaymentExecutionResult<REFMBPaymentResponse> doInit(PaymentRequest paymentRequest, String businessID, String configurationId) {

        PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<REFMBPaymentResponse>();
        result.setBusinessContext(paymentRequest.getBusinessContext());
        result.setSuccess(false);

        try {
            // Outside production the body starts with testMode=, otherwise with "&amount", which
            // is why the leading '&' is stripped before sending.
            StringBuffer data = new StringBuffer();

            SIBSOPPRefMBRealTimeConfigurations conf = SIBSOPPRefMBRealTimeConfigurations.getInstance(configurationId);
            SIBSOPPAuthenticationConfigurations authenticationConf = SIBSOPPAuthenticationConfigurations.getInstance(configurationId);

            URL url;
            if (conf.getProductionMode()) {
                url = new URL(conf.getProductionModeURL());
            } else {
                url = new URL(conf.getHomologationModeURL());
                data.append("testMode=" + conf.getTestMode());
            }

            // The cast needs an https URL; any other scheme fails here and lands in the catch.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Bearer " + authenticationConf.getBearer());
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The separator is forced to '.', so a locale that uses commas still sends 12.50. The
            // pattern has no grouping, so 1234.5 is sent as 1234.50.
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');

            DecimalFormat df = new DecimalFormat("###0.00");
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            df.setDecimalFormatSymbols(dfs);

            data.append("&amount=" + df.format(paymentRequest.getAmount()));

            data.append("&currency=EUR");
            data.append("&customParameters[businessID]=" + businessID);


            data.append("&entityId=" + authenticationConf.getAuthenticationEntityId());
            data.append("&paymentType=PA");
            data.append("&paymentBrand=SIBS_MULTIBANCO");
            // businessID is both a custom parameter and the merchantTransactionId, the key
            // doProcess later queries by.
            data.append("&merchantTransactionId=" + businessID);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date dateInit = DateUtils.stringToSimpleDate(paymentRequest.getPaymentContext().get("dateInit"));

            Calendar dateLimit = null;

            if (paymentRequest.getPaymentContext().containsKey("dateLimit")) {
                dateLimit = Calendar.getInstance();
                dateLimit.setTime(DateUtils.stringToSimpleDate(paymentRequest.getPaymentContext().get("dateLimit")));
            }

            // When the limit is absent or not after dateInit, it becomes dateInit plus
            // 2*24*60*60*1000 = 172,800,000 ms, two days; the product still fits in an int.
            if (dateLimit == null || (dateLimit.getTime().compareTo(dateInit) <= 0)) {
                if (dateLimit == null) {
                    dateLimit = Calendar.getInstance();
                }
                dateLimit.setTime(new Date(dateInit.getTime() + 2 * 24 * 60 * 60 * 1000));
            }

            dateLimit.set(Calendar.HOUR, 23);
            dateLimit.set(Calendar.MINUTE, 59);
            dateLimit.set(Calendar.SECOND, 59);

            String dateInitStr = sdf.format(dateInit);
            // Z yields an offset such as +0100 in characters 23 to 27 of the 28-character string.
            // A colon inserted at index 26 turns it into +01:00, the form doProcess's XXX pattern
            // parses back.
            dateInitStr = dateInitStr.substring(0, 26) + ":" + dateInitStr.substring(26, 28);

            String dateLimitStr = sdf.format(dateLimit.getTime());
            dateLimitStr = dateLimitStr.substring(0, 26) + ":" + dateLimitStr.substring(26, 28);

            data.append("&customParameters[SIBSMULTIBANCO_PtmntEntty]=" + paymentRequest.getPaymentContext().get("entity"));
            data.append("&customParameters[SIBSMULTIBANCO_RefIntlDtTm]=" + URLEncoder.encode(dateInitStr, "UTF-8"));
            data.append("&customParameters[SIBSMULTIBANCO_RefLmtDtTm]=" + URLEncoder.encode(dateLimitStr, "UTF-8"));
            data.append("&billing.country=PT");

            if(StringUtils.isNotBlank(paymentRequest.getReturnURL())) {
                data.append("&shopperResultUrl=" + URLEncoder.encode(paymentRequest.getReturnURL(), "UTF-8"));
            }

            // The homologation endpoint gets both testMode and SIBS_ENV=QLY.
            if (!conf.getProductionMode()) {
                data.append("&customParameters[SIBS_ENV]=QLY");
            }

            String dataToSent = data.toString();
            if (dataToSent.charAt(0) == '&') {
                dataToSent = dataToSent.substring(1, dataToSent.length());
            }

            // writeBytes keeps only the low byte of each char, so the body is expected to be
            // ASCII, as the URL-encoded fields are.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(dataToSent);
            wr.flush();
            wr.close();

            int responseCode = conn.getResponseCode();

            InputStream is;
            // For codes of 400 and above the body is on the error stream, where getInputStream
            // would throw, so the gateway's error JSON is still parsed.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }
            String response = IOUtils.toString(is);

            // The message is normally null here; the guard keeps a "null" prefix out of the log
            // text.
            result.setMessage((result.getMessage() != null ? result.getMessage() : "") + "Url: " + url.toString());

            if (StringUtils.isNotBlank(response)) {
                Map<String, Object> respMap = JSONUtils.jsonToMap(response);
                result.setMessage(result.getMessage() + " - " + response);
                result.setSuccess(false);
                // Without a result object, success stays false and only the raw response is
                // logged.
                if (!respMap.containsKey("result")) {
                    result.setMessage(result.getMessage() + " - The response does not contain a result! ");
                } else {
                    // The id is stored even when the code is not a success code; doProcess matches
                    // payments against this security token.
                    if (respMap.containsKey("id")) {
                        result.setTransactionId(respMap.get("id").toString());
                        result.setSecurityToken(respMap.get("id").toString());
                    }

                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) respMap.get("result");
                    // A result without a code throws here, and the catch leaves success false.
                    result.setSuccess(successCodes.contains(resultMap.get("code").toString()));

                    // A success code without a description leaves success true but attaches no
                    // provider response.
                    if (resultMap.containsKey("description")) {
                        String message = SIBSOPPUtils.getFriendlyMessageError(resultMap);

                        result.setMessageForUser(message);

                        if (respMap.containsKey("resultDetails")) {
                            message += (" - " + respMap.get("resultDetails").toString());
                        }

                        result.setMessage(result.getMessage() + message);

                        if (result.isSuccess()) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> resultDetailsMap = (HashMap<String, Object>) respMap.get("resultDetails");

                            REFMBPaymentResponse providerResponse = new REFMBPaymentResponse();
                            // amount, pmtRef, ptmntEntty and uuid map to amount, reference, entity
                            // and token; the transaction date is the local time, not a gateway
                            // value.
                            providerResponse.setAmount(new BigDecimal(resultDetailsMap.get("amount").toString()));
                            providerResponse.setReference(resultDetailsMap.get("pmtRef").toString());
                            providerResponse.setEntity(resultDetailsMap.get("ptmntEntty").toString());
                            providerResponse.setToken(resultDetailsMap.get("uuid").toString());
                            providerResponse.setTransactionDate(new Date());

                            result.setProviderResponse(providerResponse);
                            paymentRequest.getPaymentContext().put("reference", resultDetailsMap.get("pmtRef").toString());
                            // Stored as a plain string, so "1.2E+2" is written as "120".
                            paymentRequest.getPaymentContext().put("amount", new BigDecimal(resultDetailsMap.get("amount").toString()).toPlainString());
                        }
                    }
                }
            } else {
                result.setSuccess(false);
                result.setMessage(result.getMessage() + " - No response was returned!");
            }

            // Reached only when no exception occurred, so a failed call returns a result without
            // an id.
            result.setId(businessID);

        } catch (Exception e) {
            result.setSuccess(false);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Never throws. Marks the payment failed only when the reference limit date plus two days has
     * passed. A missing result, an ignored code, fewer than two payments, a blank body or an
     * exception set paymentFailed to false. securityToken must be the id doInit stored.
     */
    @Override
    public PaymentExecutionResult<REFMBPaymentResponse> doProcess(String businessID, String securityToken,
                                                             String configurationId, REFMBPaymentResponse providerResponse) {

        PaymentExecutionResult<REFMBPaymentResponse> result = new PaymentExecutionResult<REFMBPaymentResponse>();
        result.setSuccess(false);

        try {
            SIBSOPPRefMBRealTimeConfigurations conf = SIBSOPPRefMBRealTimeConfigurations.getInstance(configurationId);
            SIBSOPPAuthenticationConfigurations authenticationConf = SIBSOPPAuthenticationConfigurations.getInstance(configurationId);

            StringBuffer data = new StringBuffer();

            // The query string is built first, then the base URL is inserted at index 0. A base
            // ending in /payments becomes one ending in /query; a base without "/payments" is used
            // unchanged.
            data.append("?entityId=" + authenticationConf.getAuthenticationEntityId());
            data.append("&merchantTransactionId=" + businessID);

            if (conf.getProductionMode()) {
                data.insert(0, conf.getProductionModeURL().replace("/payments", "/query"));
            } else {
                data.insert(0, conf.getHomologationModeURL().replace("/payments", "/query"));
            }

            URL url = new URL(data.toString());

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", "Bearer " + authenticationConf.getBearer());

            int responseCode = conn.getResponseCode();

            InputStream is;
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }
            String response = IOUtils.toString(is);

            // Unlike doInit, this starts a new message instead of appending.
            result.setMessage("Url: " + url.toString());

            if (StringUtils.isNotBlank(response)) {
                Map<String, Object> respMap = JSONUtils.jsonToMap(response);
                result.setMessage(result.getMessage() + " - " + response);
                result.setSuccess(false);
                if (!respMap.containsKey("result")) {
                    result.setMessage(result.getMessage() + " - The response does not contain a result! ");
                    result.setPaymentFailed(false);
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) respMap.get("result");

                    // If one of the error codes that we want to retry is obtained, then do not set the payment failed
                    if (getErrorCodesToIgnore(configurationId).contains(resultMap.get("code").toString())) {
                        result.setPaymentFailed(false);
                    }

                    if (resultMap.containsKey("description")) {
                        String message = SIBSOPPUtils.getFriendlyMessageError(resultMap);

                        result.setMessageForUser(message);

                        if (respMap.containsKey("resultDetails")) {
                            message += (" - " + respMap.get("resultDetails").toString());
                        }

                        result.setMessage(result.getMessage() + message);
                    }

                    if (respMap.containsKey("payments")) {
                        @SuppressWarnings("unchecked")
                        List<Object> paymentsList = (List<Object>) respMap.get("payments");
                        // An empty or single-entry list clears paymentFailed before the loops,
                        // though the expiry check below can still set it to true.
                        if (paymentsList.size() < 2) {
                            result.setPaymentFailed(false);
                        }
                        for (Object object : paymentsList) {
                            Map<String, Object> paymentMap = (Map<String, Object>) object;
                            // Only entries whose referencedId equals the token, ignoring case, are
                            // considered; the first RC among them ends the loop.
                            if (!paymentMap.containsKey("referencedId")
                                    || !securityToken.equalsIgnoreCase(paymentMap.get("referencedId").toString())) {
                                continue;
                            }
                            if ("RC".equals(paymentMap.get("paymentType").toString())) {
                                result.setSuccess(true);
                                result.setId(paymentMap.get("id").toString());
                                // The pattern expects an offset such as +0000 right after the
                                // seconds. On a parse failure, success, id and amount are still
                                // set, but no transaction date is.
                                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
                                try {
                                    Date transactionDate = s.parse(paymentMap.get("timestamp").toString());
                                    result.setTransactionDate(transactionDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                result.setAmmount(new BigDecimal(paymentMap.get("amount").toString()));
                                break;
                            }
                        }

                        // Check if payment is expired
                        if (!result.isSuccess()) {
                            // The second pass looks for the original PA entry, whose own id is the
                            // token, to read its limit date.
                            for (Object object : paymentsList) {
                                Map<String, Object> paymentMap = (Map<String, Object>) object;
                                if (paymentMap.containsKey("id") && securityToken.equalsIgnoreCase(paymentMap.get("id").toString())) {
                                    if ("PA".equals(paymentMap.get("paymentType").toString()) && paymentMap.containsKey("resultDetails")) {
                                        @SuppressWarnings("unchecked")
                                        HashMap<String, Object> resultDetailsMap = (HashMap<String, Object>) paymentMap.get("resultDetails");
                                        if (resultDetailsMap.containsKey("refLmtDtTm")) {
                                            // Pattern XXX accepts offsets like "+01:00", the same form
                                            // doInit sends. A parse failure reaches the outer
                                            // catch and leaves the payment not failed.
                                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

                                            Calendar refDtLimiteDate = Calendar.getInstance();
                                            String refDtLimiteDateStr = resultDetailsMap.get("refLmtDtTm").toString();
                                            refDtLimiteDate.setTime(s.parse(refDtLimiteDateStr));
                                            // 2 days of tolerance after the reference limit date
                                            refDtLimiteDate.add(Calendar.DAY_OF_MONTH, 2);

                                            // Example: with a limit of 23:59:59 on day D, the
                                            // payment is marked failed only once now passes
                                            // 23:59:59 on day D+2.
                                            if (Calendar.getInstance().compareTo(refDtLimiteDate) > 0) {
                                                result.setPaymentFailed(true);
                                                // The two days are taken off again so the message
                                                // shows the real limit. The message replaces the
                                                // logged query text, and the return skips the rest
                                                // of the method.
                                                refDtLimiteDate.add(Calendar.DAY_OF_MONTH, -2);
                                                result.setMessage("Marked as Failed due expired RefMB limit date '" + DateUtils.dateToString(refDtLimiteDate.getTime()) + "'");
                                                return result;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                result.setSuccess(false);
                result.setPaymentFailed(false);
                result.setMessage(result.getMessage() + " - No response was returned!");

            }
        } catch (Exception e) {
            // The message is overwritten with the exception text, dropping the URL and response
            // logged so far.
            result.setSuccess(false);
            result.setPaymentFailed(false);
            result.setMessage("Error: " + e);
            e.printStackTrace();
        }

        return result;
    }

    public String getIdentifier() {
        return "ECOMMERCE_SIBSOPP_REFMB_REALTIME";
    }

    public String getShortIdentifier() {
        return "SIB_MB_RT";
    }

    /**
     * Only the authentication configuration is checked: both the bearer token and the entity id
     * must be non-blank.
     */
    public boolean isActive(String configurationId) throws ConfigurationException {
        return StringUtils.isNotBlank(SIBSOPPAuthenticationConfigurations.getInstance(configurationId).getBearer()) &&
                StringUtils.isNotBlank(SIBSOPPAuthenticationConfigurations.getInstance(configurationId).getAuthenticationEntityId());
    }
}
