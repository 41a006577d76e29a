/*
 * Carries the fields of one DorleVio payment response, built from request parameters and then read
 * to fill a payment execution result. Besides getters and setters, it implements IObjectFormatter
 * so the object can be dumped as text, and toString uses that dump.
 */
package pt.bratevex.dif.ecommerce.dorlevio;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import pt.bratevex.dif.utils.IObjectFormatter;
import pt.bratevex.dif.utils.ObjectFormatter;

@Deprecated
public class DorleVioPaymentResponse implements IObjectFormatter {

    public static final String ERROR_CODE_MISSING_INVALID_FIELDS = "Parameter_fields_missing_or_invalid";

    private BigDecimal amount;

    private String             authorizationNumber;

    private String             orderReference;

    /**
     * Holds 00000 only when createProviderResponse was called with success true. Otherwise it
     * stays null, which doProcess treats as a failure.
     */
    private String             returnCode;

    private String             token;

    /**
     * Filled from the transactionDate parameter and copied unchanged into the execution result on
     * success.
     */
    private Date               transactionDate;

    private String             transactionID;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    @Override
    public ObjectFormatter toObjectFormatter(ObjectFormatter.Format format, List<Object> dumpedObjects) {
        ObjectFormatter formatter = new ObjectFormatter(format, dumpedObjects);
        formatter.addItem("authorizationNumber", authorizationNumber);
        formatter.addItem("orderReference", orderReference);
        formatter.addItem("returnCode", returnCode);
        formatter.addItem("token", token);
        formatter.addItem("transactionID", transactionID);

        return formatter;
    }

    @Override
    public String toString() {
        // Asks for the text format and passes null as the list of already dumped objects.
        return this.toObjectFormatter(ObjectFormatter.Format.TEXT, null).getFormatedObject();
    }
}
