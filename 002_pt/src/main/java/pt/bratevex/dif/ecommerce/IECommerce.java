package pt.bratevex.dif.ecommerce;

import java.math.BigDecimal;
import java.util.Date;

import pt.bratevex.model.data.dif.EcommercePayments;

public interface IECommerce<T> {

    T createProviderResponse(Long ammount, String authorizationId, String businessId, Date transactionDate, String transactionId, BigDecimal amount, boolean fieldslyFull);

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
    public boolean isActive(String configurationID);

    public EcommercePayments processBusinessPayment(EcommercePayments ePaymentRecord) throws PaymentException;

    public EcommercePayments processWebPayment(String businessID) throws PaymentException;

    public EcommercePayments processWebPayment(String businessID, String securityToken, T oRequest) throws PaymentException;
}
