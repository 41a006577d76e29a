package pt.bratevex.dif.ecommerce;

import java.util.Map;

import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.utils.config.ConfigurationException;

public interface IECommerce<T> {

    /**
     * Whether failed payments of this processor may be processed again
     */
    public boolean allowReprocessFailedPayments();

    /**
     * Whether the administrators may cancel payments of this processor
     */
    public boolean canCancelPayments();

    T createProviderResponse(Map<String, Object> params, boolean success);

    /**
     * Get the full identifier of the IECommerce implementation
     */
    public String getIdentifier();

    /**
     * Get The short id of the IECommerce implementation
     */
    public String getShortIdentifier();

    public EcommercePayments initWebPayment(PaymentRequest paymentRequest, String partialBusinessID) throws PaymentException;

    public EcommercePayments initWebPayment(PaymentRequest paymentRequest, String partialBusinesID, String configurationID) throws PaymentException;

    /**
     * Tests if this ecommerce configuration is active.
     * 
     * @param configurationID
     */
    public boolean isActive(String configurationID) throws ConfigurationException;

    public EcommercePayments processBusinessPayment(EcommercePayments ePaymentRecord) throws PaymentException;

    public EcommercePayments processWebPayment(String businessID) throws PaymentException;

    public EcommercePayments processWebPayment(String businessID, String securityToken, T oRequest) throws PaymentException;

    public EcommercePayments processWebPayment(String businessID, String securityToken, T oRequest, JobExecution jobExecution) throws PaymentException;
}
