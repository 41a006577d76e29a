/*
 * Implements the DorleVio payment flow on top of AbstractECommerce. doInit returns a successful
 * result that redirects to the production or homologation URL from the cached configuration.
 * createProviderResponse turns a parameter map into a DorleVioPaymentResponse, and doProcess maps
 * that response to a final result. The return code set by the second step decides the outcome of
 * the third. isActive reports whether a merchant access key is configured.
 */
package pt.bratevex.dif.ecommerce.dorlevio;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.PaymentExecutionResult;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * This class extends AbstractECommerce and represents the Dorlevio Interface for the e-commerce management service.
 * <br/>
 * 
 */
@Deprecated
public class ECommerceDorleVioImpl extends AbstractECommerce<DorleVioPaymentResponse> {

    public static final String     ERROR_CODE_PREFIX = "02";
    private static final String    SUCCESS_CODE      = "00000";

    @Override
    public DorleVioPaymentResponse createProviderResponse(Map<String, Object> params, boolean success) {
        DorleVioPaymentResponse result = new DorleVioPaymentResponse();
        // String.valueOf turns a missing id into the text null rather than a null reference.
        result.setOrderReference(String.valueOf(params.get("id")));
        if (success) {
            result.setReturnCode(SUCCESS_CODE);
        }
        // The casts expect these keys to hold String, Date and BigDecimal values. A value of
        // another type throws ClassCastException, while a missing key leaves the field null.
        result.setToken((String) params.get("token"));
        result.setTransactionID((String) params.get("transactionID"));
        result.setTransactionDate((Date) params.get("transactionDate"));
        result.setAuthorizationNumber((String) params.get("authorizationNumber"));
        result.setAmount((BigDecimal) params.get("paymentValue"));
        return result;
    }
    
    @Override
    public PaymentExecutionResult<DorleVioPaymentResponse> doInit(PaymentRequest paymentRequest, String businessId, String configurationID) throws ConfigurationException {
        DorleVioConfigurations config = DorleVioConfigurations.getInstance(configurationID);
        PaymentExecutionResult<DorleVioPaymentResponse> result = new PaymentExecutionResult<DorleVioPaymentResponse>();
        result.setSuccess(true);
        result.setId(businessId);
        // A productionMode of true gives productionModeURL, and false gives homologationModeURL.
        result.setRedirectURL((config.getProductionMode()) ? config.getProductionModeURL() : config.getHomologationModeURL());
        result.setBusinessContext(paymentRequest.getBusinessContext());
        return result;
    }
    
    @Override
    public PaymentExecutionResult<DorleVioPaymentResponse> doProcess(String businessID, String securityToken, String configurationID, DorleVioPaymentResponse providerResponse) {
        PaymentExecutionResult<DorleVioPaymentResponse> result = new PaymentExecutionResult<DorleVioPaymentResponse>();
        // Failure occurs when there is no response, no return code, or a code starting with 02,
        // such as 02101. If the caller passed no security token, the token from the response is
        // carried into the result.
        if (providerResponse == null
                || providerResponse.getReturnCode() == null
                || providerResponse.getReturnCode().startsWith(ERROR_CODE_PREFIX)) {
            result.setSuccess(false);
            if (securityToken == null && providerResponse != null && providerResponse.getToken() != null) {
                result.setSecurityToken(providerResponse.getToken());
            }
        } else {
            // Only a code starting with 00000 succeeds and copies the order reference, transaction
            // data, authorization number and amount. A code such as 01000 matches neither prefix
            // and falls to failure.
            if ((providerResponse.getReturnCode() != null) && providerResponse.getReturnCode().startsWith(SUCCESS_CODE)) {
                result.setSuccess(true);
                result.setId(providerResponse.getOrderReference());
                result.setTransactionId(providerResponse.getTransactionID());
                result.setTransactionDate(providerResponse.getTransactionDate());
                result.setAuthorizationId(providerResponse.getAuthorizationNumber());
                result.setAmmount(providerResponse.getAmount());
            } else {
                result.setSuccess(false);
            }
        }
        return result;
    }

    @Override
    public String getIdentifier() {
        return "ECOMMERCE_DORLEVIO";
    }
    
    @Override
    public String getShortIdentifier() {
        return "TM";
    }
    
    @Override
    public boolean isActive(String configurationID) throws ConfigurationException {
        // Both calls return the same cached instance, so the configuration is read at most once
        // for this ID.
        return DorleVioConfigurations.getInstance(configurationID).getMerchantAccesskey() != null
                && !"".equals(DorleVioConfigurations.getInstance(configurationID).getMerchantAccesskey());
    }
}
