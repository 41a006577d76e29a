/*
 * Handles encrypted payment-gateway webhook calls for one configuration and settles the matching
 * stored e-payment. processWebhook reads the initialization vector and authentication tag headers
 * and the Base64 body from the original servlet request, then decrypts the body with AES-GCM using
 * the configured webhook key. The decrypted JSON picks a payment record, which is handed to its
 * own ecommerce processor only while it is waiting, or failed with a security token. Every handled
 * outcome answers with a JSON WebhookResponse whose status code is 200. An HTML trace is built
 * throughout and written to the error log according to the configured log mode.
 */
package pt.bratevex.dif.ecommerce.entities.sibsopp;

import com.google.common.base.Charsets;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFResponseStatus;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.impl.spg.SPGAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.dif.utils.jobs.JobExecutionRecord;
import pt.bratevex.dif.utils.logging.IErrorLogManager;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.sibs.pay.spg2.model.objects.PaymentStatus;
import pt.sibs.pay.spg2.model.payment.webhook.WebhookResponse;
import pt.sibs.pay.spg2.model.payment.webhook.postdata.WebhookPostData;

@StageDefinition(name = "SPG 2.0 Payment Details", service = "EPaymentSIBSOPPDetailsService")
public class EPaymentSPGDetails {

    /**
     * Shared by all instances; the finally block of processWebhook writes the HTML trace through
     * it.
     */
    private static IErrorLogManager errorLogManager = DIFIoCRegistry.getRegistry().getImplementation(IErrorLogManager.class);

    @Parameter
    protected String                configurationId;

    @Parameter(defaultValue="ECOMMERCE_SPG2_MBWAY")
    protected String                paymentType;

    @Context
    IDIFContext                     context;

    IECommerceService               eCommerceService        = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);

    public EPaymentSPGDetails() {

    }

    @Execute
    public void execute(IDIFContext context) throws Exception {
    }

    @OnDocument("processWebhook")
    public IDocumentResponse processWebhook() throws Exception {
        // Starts with empty data and a JSON content type; data is filled either by the
        // webhook-test early return or after the finally block.
        DocumentResponseGenericImpl result = new DocumentResponseGenericImpl("", "application/json");
        WebhookResponse webhookResponse = new WebhookResponse();
        // Set once up front, so every response body that gets written carries 200, even when
        // statusMsg is Failure.
        webhookResponse.setStatusCode("200");

        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Start at " + new Date() + "<br />");
        logMessage.append("ConfigurationId: '" + StringEscapeUtils.escapeHtml(configurationId) + "'<br />");
        // Evaluated outside the try, so a failure fetching this configuration skips both the catch
        // handling and the finally logging.
        logMessage.append("UseMoreThatOneWebHookConfigurationId: '" + SIBSOPPAuthenticationConfigurations.getInstance(configurationId).getUseMoreThatOneWebHookConfigurationId() + "'<br />");

        try {

            // Headers and the raw body come from the servlet request stored under the
            // "originalRequest" attribute, not from the context request itself.
            HttpServletRequest orignalRequest = (HttpServletRequest) context.getRequest().getAttribute("originalRequest");
            context.addHTTPHeader("X-Frame-Options", "GOFORIT");

            // The key is read from the SPG configuration, while the multi-configuration flag and
            // the log mode come from the SIBSOPP configuration.
            String keyFromConfiguration = SPGAuthenticationConfigurations.getInstance(configurationId).getWebHookKey();

            // HTTP Headers variables

            String ivFromHttpHeader = orignalRequest.getHeader("x-initialization-vector");
            String authTagFromHttpHeader = orignalRequest.getHeader("x-authentication-tag");

            // HTTP body

            String httpBody = null;

            // The body is the Base64 ciphertext; it is read fully into a string so it can be both
            // logged and decoded.
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;

            try {
                InputStream inputStream = orignalRequest.getInputStream();
                if (inputStream != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    char[] charBuffer = new char[128];
                    int bytesRead = -1;
                    // Loops until read signals end of stream; a zero-length body leaves the
                    // builder empty, which the blank check below rejects.
                    while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
                        stringBuilder.append(charBuffer, 0, bytesRead);
                    }
                } else {
                    stringBuilder.append("");
                }
            } catch (IOException ex) {
                throw ex;
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        throw ex;
                    }
                }
            }

            httpBody = stringBuilder.toString();

            // Values are HTML-escaped because the trace is stored as HTML with <br /> separators.
            logMessage.append("HTTP Headers <br />");
            logMessage.append("- x-initialization-vector: '" + StringEscapeUtils.escapeHtml(ivFromHttpHeader) + "'<br />");
            logMessage.append("- x-authentication-tag: '" + StringEscapeUtils.escapeHtml(authTagFromHttpHeader) + "'<br />");
            logMessage.append("- encryptedBody: '" + StringEscapeUtils.escapeHtml(httpBody) + "'<br />\n");

            Enumeration<?> names = orignalRequest.getHeaderNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                Enumeration<?> values = orignalRequest.getHeaders(name);
                if (values != null) {
                    while (values.hasMoreElements()) {
                        String value = (String) values.nextElement();
                        logMessage.append("- '" + StringEscapeUtils.escapeHtml(name) + "': '" + StringEscapeUtils.escapeHtml(value) + "'<br />");
                    }
                }
            }
            logMessage.append("<br />");

            // These checks run after the headers and body were logged, so rejected calls still
            // leave a full trace; the exceptions reach the outer catch, which sets BAD_REQUEST and
            // rethrows.
            if (StringUtils.isBlank(ivFromHttpHeader))
                throw new Exception(getClass().getSimpleName() + " error: HTTP header 'x-initialization-vector' can't be empty!");

            if (StringUtils.isBlank(authTagFromHttpHeader))
                throw new Exception(getClass().getSimpleName() + " error: HTTP header 'x-authentication-tag' can't be empty!");

            if (StringUtils.isBlank(httpBody))
                throw new Exception(getClass().getSimpleName() + " error: parameter 'encryptedBody' can't be empty!");

            byte[] key, iv, authTag, encryptedText;
            // Base64.Decoder throws IllegalArgumentException on malformed input, which also ends
            // in the BAD_REQUEST path.
            key = Base64.getDecoder().decode(keyFromConfiguration);
            iv = Base64.getDecoder().decode(ivFromHttpHeader);
            authTag = Base64.getDecoder().decode(authTagFromHttpHeader);
            encryptedText = Base64.getDecoder().decode(httpBody);

            // Java's GCM decryption expects the tag appended after the ciphertext, so the
            // separately sent tag is concatenated onto the end.
            byte[] cipherText = ArrayUtils.addAll(encryptedText, authTag);
            // Only the first 32 decoded key bytes are used, giving AES-256; a key shorter than 32
            // bytes makes SecretKeySpec throw IllegalArgumentException.
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, 32, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag length matches a 16-byte x-authentication-tag; doFinal throws
            // AEADBadTagException when the tag does not verify.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmParameterSpec);
            byte[] bytes = cipher.doFinal(cipherText);

            String response = new String(bytes, Charsets.UTF_8);

            logMessage.append("Decrypted response: '" + StringEscapeUtils.escapeHtml(response) + "'<br />");

            WebhookPostData webhookPostData = null;
            try {
                // A parse failure is only logged, leaving webhookPostData null so the call falls
                // into the Failure branch while still answering SUCCESS.
                webhookPostData = new Gson().fromJson(response, WebhookPostData.class);
            } catch (Exception e) {
                e.printStackTrace();
                logMessage.append("Error converting response: '" + StringEscapeUtils.escapeHtml(response) + "'<br />");
            }

            if (webhookPostData != null) {

                // The notification ID is echoed back so the caller can match the reply to its
                // notification.
                webhookResponse.setNotificationID(webhookPostData.getNotificationID());

                String bussinessID = null;
                String transactionID = null;

                // The merchant transaction id wins, and the top-level transaction id is tried only
                // when it is blank.
                if (webhookPostData.getMerchant() != null && StringUtils.isNotBlank(webhookPostData.getMerchant().getTransactionId())) {
                    bussinessID = webhookPostData.getMerchant().getTransactionId();
                }
                else if (StringUtils.isNotBlank(webhookPostData.getTransactionID())) {
                    transactionID = webhookPostData.getTransactionID();
                }

                // Exactly one of the two IDs can be set here, and it decides which column the
                // lookup filters on below.
                if (StringUtils.isNotBlank(bussinessID) || StringUtils.isNotBlank(transactionID)) {

                    // Set before the test check so the early test reply also reports Success.
                    webhookResponse.setStatusMsg(PaymentStatus.Success.toString());

                    // Test notifications and CARD payments are acknowledged right away, without
                    // looking up or changing any payment; the finally block still runs and may
                    // log.
                    if (StringUtils.equals("WebhookTest", bussinessID) || StringUtils.equals("WebhookTest", transactionID) || StringUtils.equalsIgnoreCase(webhookPostData.getPaymentMethod(), "CARD")) {
                        Gson gson = new Gson();
                        String entity = new String(gson.toJson(webhookResponse).getBytes());
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(entity.getBytes());

                        context.addHTTPHeader("Content-Disposition", "inline;");
                        result.setData(inputStream);

                        return result;
                    }

                    logMessage.append("BusinessID: '" + StringEscapeUtils.escapeHtml(bussinessID) + "'<br />");

                    // The lookup matches businessId when the merchant transaction ID was found,
                    // and otherwise matches transactionId.
                    Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();

                    if (StringUtils.isNotBlank(bussinessID))
                        query.equals("businessId", bussinessID);
                    else if (StringUtils.isNotBlank(transactionID))
                        query.equals("transactionId", transactionID);

                    // Boolean.TRUE.equals treats a null flag as false; when true, a blank
                    // configurationId matches only records whose configurationId is null.
                    if (Boolean.TRUE.equals(SIBSOPPAuthenticationConfigurations.getInstance(configurationId).getUseMoreThatOneWebHookConfigurationId())) {
                        if (StringUtils.isNotBlank(configurationId))
                            query.addFilter(new Filter("configurationId", FilterType.EQUALS, configurationId));
                        else
                            query.addFilter(new Filter("configurationId", FilterType.IS_NULL));
                    }

                    EcommercePayments ePayment = query.singleValue();
                    if (ePayment != null)
                        logMessage.append("EPayment Status: '" + ePayment.getStatus() + "'<br />");

                    // Only for Waiting or Failed EPayments with security token, should process with webhook
                    if (ePayment != null && (pt.bratevex.dif.ecommerce.PaymentStatus.W.name().equals(ePayment.getStatus()) || (pt.bratevex.dif.ecommerce.PaymentStatus.F.name().equals(ePayment.getStatus()) && ePayment.getSecurityToken() != null))) {

                        // A failed record is reset to W and persisted before processing; the
                        // updated instance returned by the dataset replaces the local one.
                        if (pt.bratevex.dif.ecommerce.PaymentStatus.F.name().equals(ePayment.getStatus())) {
                            String customMessage = " Status record changed from Failed to Waiting, because of SIBS web hook call.";
                            String message = StringUtils.nvl(ePayment.getStatusMessage(), "") + customMessage;
                            ePayment.setStatusMessage(StringUtils.right(message, 3999));

                            ePayment.setStatus(pt.bratevex.dif.ecommerce.PaymentStatus.W.name());
                            ePayment = eCommerceService.getEcommercePaymentsDataSet().update(ePayment);

                            logMessage.append("EPayment Operation: '" + customMessage + "'<br />");
                        }

                        // The processor implementation is chosen by the identifier stored on the
                        // payment itself, not by paymentType.
                        @SuppressWarnings("unchecked")
                        IECommerce<Object> ecommerceProcessor = (IECommerce<Object>) DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class,
                                                                                                                                   ePayment.getEcommerceProcessor());

                        logMessage.append("EcommerceProcessor: '" + ecommerceProcessor.getIdentifier() + "'<br />");

                        // This job execution only collects feedback records, which are logged
                        // below when the payment is still waiting.
                        JobExecution jobExecution = new JobExecution(null, null, null);
                        ePayment = ecommerceProcessor.processWebPayment(ePayment.getBusinessId(), null, null, jobExecution);

                        logMessage.append("EPayment after ProcessWebPayment: '" + ePayment.toString() + "'<br />");
                        // A payment still in W after processing was not settled, so the
                        // processor's feedback is kept in the trace for diagnosis.
                        if (pt.bratevex.dif.ecommerce.PaymentStatus.W.name().equals(ePayment.getStatus())) {
                            logMessage.append("Execution feedback: ");

                            for (JobExecutionRecord jobExecutionRecord : jobExecution.getFeedback())
                                logMessage.append("<br /> " + DateUtils.simpleDateTimeToString(jobExecutionRecord.getWhen()) + " - " + jobExecutionRecord.getFeedback());
                        }

                        // After processing, the answer is Success whatever status the payment
                        // ended in.
                        webhookResponse.setStatusMsg(PaymentStatus.Success.toString());
                        context.setResponseStatus(DIFResponseStatus.SUCCESS);
                    }
                    else {
                        // Existing payments in other states and unknown payments are both
                        // acknowledged with Success, as the log lines state.
                        if (ePayment != null)
                            logMessage.append("Result: The payment has already been evaluated by DIF so will return 200 code, to avoid new call from the web hook <br />");
                        else
                            logMessage.append("Result: The payment does not exist and so will return 200 code, to avoid new call from the web hook <br />");

                        webhookResponse.setStatusMsg(PaymentStatus.Success.toString());
                        context.setResponseStatus(DIFResponseStatus.SUCCESS);
                    }

                }
                else {
                    // No business ID or transaction ID so just return statusCode 200 to avoid loopback for no reason
                    logMessage.append("Result: No business ID or transaction ID found in response <br />");
                    // Without an ID the body says Failure, but the response status stays SUCCESS.
                    context.setResponseStatus(DIFResponseStatus.SUCCESS);
                    webhookResponse.setStatusMsg("Failure");
                }
            }
            else {
                // No response or payload so just return statusCode 200 to avoid loopback for no reason
                logMessage.append("Result: 'Invalid response. The response is empty or the payload is empty' <br />");
                webhookResponse.setStatusMsg("Failure");
                context.setResponseStatus(DIFResponseStatus.SUCCESS);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logMessage.append("Exception: '" + StringEscapeUtils.escapeHtml(e.getMessage()) + "'<br />");

            // An exception whose message reports the payment as already processed is acknowledged
            // as Success and not rethrown, so execution continues to build the response body.
            if (e.getMessage() != null && e.getMessage().contains("The requested payment has already been processed.")) {
                webhookResponse.setStatusMsg(PaymentStatus.Success.toString());
                context.setResponseStatus(DIFResponseStatus.SUCCESS);
                context.setResponseStatus(DIFResponseStatus.SUCCESS);
            }
            else {
                // Every other failure rethrows after marking BAD_REQUEST, so no response body is
                // set for it.
                context.setResponseStatus(DIFResponseStatus.BAD_REQUEST);
                throw e;
            }
        } finally {
            // The log mode is read from the configuration fetched with a null id, not from the one
            // selected by configurationId.
            String webHookLogMode = SIBSOPPAuthenticationConfigurations.getInstance(null).getWebHookLogMode();

            // && binds tighter than ||: ALL always logs, while ERROR logs only when the response
            // status is not SUCCESS, for example after the BAD_REQUEST path.
            if ("ALL".equalsIgnoreCase(webHookLogMode) || "ERROR".equalsIgnoreCase(webHookLogMode) && !DIFResponseStatus.SUCCESS.equals(context.getResponseStatus())) {
                logMessage.append("Response Status: '" + context.getResponseStatus() + "'<br />");
                logMessage.append("End at " + new Date() + "<br />");
                errorLogManager.logError(EPaymentSPGDetails.class.getSimpleName(), "SIBS Webhook call", logMessage.toString());
            }
        }

        // Reached by the normal paths and the already-processed exception; the WebhookResponse is
        // serialized to JSON as the response data.
        if (webhookResponse != null) {
            Gson gson = new Gson();
            String entity = new String(gson.toJson(webhookResponse).getBytes());
            ByteArrayInputStream inputStream = new ByteArrayInputStream(entity.getBytes());
            context.addHTTPHeader("Content-Disposition", "inline;");

            result.setData(inputStream);
        }

        return result;
    }

}
