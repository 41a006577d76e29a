package pt.bratevex.dif.ecommerce;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.exception.ConstraintViolationException;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractECommerce<T> implements IECommerce<T> {

    /**
     * Identifies the separator between diferent messages on the statusMessage field
     */
    public static String                                MESSAGE_SEPARATOR                = "#SEP#";

    /**
     * Default message when the payment amount isn't the same as the original request
     */
    protected static final String                       PAYMENT_AMOUNT_CHANGED_MSG       = "The payment amount received is different from the original request.";

    /**
     * Default message when the business processor fails or throws an exception
     */
    protected static final String                       PAYMENT_BUSINESS_PROCESSOR_FAILED  = "The payment business proccess [\"#1\"] failed.";

    /**
     * Default message when the business processor has warnings
     */
    protected static final String                       PAYMENT_BUSINESS_PROCESSOR_WARNING = "The payment business proccess [\"#1\"] has warnings.";

    /**
     * Default message when the payment initialization returns an error
     */
    protected static final String                       PAYMENT_INIT_ERROR                 = "The payment was not initialized. Process aborted.";

    /**
     * Default message when the payment token received is different from the original
     */
    protected static final String                       PAYMENT_TOKEN_CHANGED_MSG        = "The payment token received is different from the original request.";

    /**
     * The separator between partial BusinessID and the sequence
     */
    public static final String UNIQUE_ID_SEPARATOR = "-";
    
    /**
     * Appends the new message to the status message (removing a previous occurrence of it) and, when the result
     * reaches the db field size, keeps only the new message and the 400 characters before it, within that size
     */
    public static String verifyMessage(String newMessage , String statusMessage){
        String result = statusMessage;
        int position;
        
        if(result != null){
            if(result.contains(newMessage)){
                result = result.replace(newMessage, "");
            }
            result += newMessage;
    
            if( result.length() >= 3999 ){
                position = Math.max(0, result.lastIndexOf(newMessage) - 400);
                result=result.substring(position, Math.min(result.length(), position + 3998));
            }
        }
        return result;
    }

    /**
     * Implementations of this method must check if all the payment arguments
     * are valid and make the necessary requests to the payment processor to
     * init the payment.
     * 
     * @param paymentRequest
     *            The payment request object
     * @param businessID
     *            The unique business ID associated with the payment request
     * @return A PaymentExecutionResult with all the details of the result. The
     *         important information are:
     *         <ul>
     *         <li>The success of the method is dependent on the return of a
     *         valid redirectURL.
     *         <li><code>Message</code>
     *         <li><code>RedirectURL</code>
     *         <li><code>SecurityToken</code>
     *         </ul>
     */
    abstract public PaymentExecutionResult<T> doInit(PaymentRequest paymentRequest,
                                                    String businessID,
                                                    String configurationId) throws ConfigurationException;

    /**
     * Implementations of this method must check if all the parameters received
     * are valiad. The securityToken may be null when the ecommerce processor
     * does not return it. The processing continues at the processWebPayment
     * method.
     * 
     * @param businessID
     *            The unique business ID associated with the payment request
     * @param securityToken
     *            The security token obtained at the doInit method or directed
     *            returned by the ecommerce processor
     * @param oRequest
                 *            The Java Object containing the return payment request from Ecommerce processor
     * @return A PaymentExecutionResult with all the details of the result. The
     *         important information are:
     *         <ul>
     *         <li><code>TransactionID</code>
     *         <li><code>TransactionDate</code>
     *         <li><code>authorizationId</code>
     *         <li>The securityToken may be returned at any point to allow the
     *         association of the token with the ecommerce process
     *         </ul>
     */
    public PaymentExecutionResult<T> doProcess(String businessID,
                                                        String securityToken,
                                                        String configurationId,
                                                        T oRequest) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " processes payments through doProcess with a JobExecution");
    }

    /**
     * The doProcess of processors that report their progress on the job execution. By default it
     * runs doProcess without it.
     */
    public PaymentExecutionResult<T> doProcess(String businessID, String securityToken, String configurationId, T oRequest, JobExecution jobExecution) {
        return doProcess(businessID, securityToken, configurationId, oRequest);
    }

    public boolean allowReprocessFailedPayments() {
        return false;
    }

    public boolean canCancelPayments() {
        return true;
    }

    IECommerceService eCommerceService = DIFIoCRegistry.getRegistry().getImplementation( IECommerceService.class );
    
    /**
     * Builds the next business ID for the partialBusinessID, based on the count of existing records and the
     * number of IDs already found taken
     */
    private String getNextID(String partialBusinessId, int taken) throws DataSetException {
        Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
        query.addFilter(new Filter(EcommercePayments.Fields.BUSINESSID.toString(), FilterType.LIKE, partialBusinessId));
        Long seq = query.count();
        
        return partialBusinessId + UNIQUE_ID_SEPARATOR + (seq + 1L + taken);
    }

    private EcommercePayments getPaymentRecord(String businessID) throws DataSetException {
        Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
        query.addFilter(new Filter(EcommercePayments.Fields.BUSINESSID.toString(), FilterType.EQUALS, businessID));
        return query.singleValue();
    }
    
    /**
     * 
     *  Initializes the payment request. Stores it on DB, calls the method doInit
     *  which should implement all the necessary request to init the payment at the ecommerce processor.
     *  The ePayment record is updated with the results of the doInit method.
     *  
     *  The partialBusinessID parameter should be a short id that identifies uniquely the business requesting
     *  the ePayment and that this business relates to the processing of notifications from the ecommerce processor. 
     *  The BusinessID will be formated as partialBusinessID+UNIQUE_ID_SEPARATOR+sequential. The UNIQUE_ID_SEPARATOR constant 
     *  is generally "-".
     */
    final public EcommercePayments initWebPayment(PaymentRequest paymentRequest, String partialBusinessID) throws PaymentException {
        return initWebPayment(paymentRequest, partialBusinessID, null);
    }

    public EcommercePayments initWebPayment(PaymentRequest paymentRequest, String partialBusinessID, String configurationId) throws PaymentException {

        EcommercePayments ePaymentRecord = new EcommercePayments();
        ePaymentRecord.setBusinessContext(paymentRequest.getBusinessContext());
        ePaymentRecord.setCreator(paymentRequest.getCreator());
        ePaymentRecord.setDateCreation(new Timestamp(new Date().getTime()));
        ePaymentRecord.setEcommerceProcessor(getIdentifier());
        ePaymentRecord.setPaymentValue(paymentRequest.getAmount());
        ePaymentRecord.setConfigurationId(configurationId);
        ePaymentRecord.setStatus(PaymentStatus.F.name());
        boolean inserted = false;
        int taken = 0;
        
        // Retries with the next sequence while the business ID unique key is violated
        while(!inserted){
            try {
                ePaymentRecord.setBusinessId(getNextID(partialBusinessID, taken++));
                
                ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().insert(ePaymentRecord);
                inserted = true;
            } catch (Exception e) {
                boolean uniqueKeyException = false;
                
                if (e instanceof  ConstraintViolationException){
                    ConstraintViolationException constraintViolation = (ConstraintViolationException)e;
                    uniqueKeyException = constraintViolation.getConstraintName().toUpperCase().endsWith(".EPAYMENTRECORD_BUSINESS_ID_UK");
                }
                
                if (!uniqueKeyException){
                    throw new PaymentException(e);
                }
            }
        }

        PaymentExecutionResult<T> paymentResult;
        try {
            paymentResult = doInit(paymentRequest, ePaymentRecord.getBusinessId(), configurationId);
        } catch (ConfigurationException e) {
            throw new PaymentException(e);
        }

        if (paymentResult.isSuccess()) {
            ePaymentRecord.setSecurityToken(paymentResult.getSecurityToken());
            ePaymentRecord.setRedirectUrl(paymentResult.getRedirectURL());
            ePaymentRecord.setDateLimit(paymentResult.getDateLimit());

            // The payment context as comma separated key=value pairs, with what doInit added to it
            StringBuilder paymentContext = new StringBuilder();
            for (Map.Entry<String, String> entry : paymentRequest.getPaymentContext().entrySet()) {
                paymentContext.append(paymentContext.length() == 0 ? "" : ",").append(entry.getKey()).append("=").append(entry.getValue());
            }
            ePaymentRecord.setPaymentContext(paymentContext.toString());

            String message = "doInit: Payment '" + ePaymentRecord.getBusinessId() + "' initialized.";

            if (paymentResult.getMessage() != null) {
                message += " Message:" + paymentResult.getMessage();
            }
            ePaymentRecord.setStatusMessage(message);
            ePaymentRecord.setStatus(PaymentStatus.W.name());
            try {
                ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
            } catch (DataSetException e) {
                throw new PaymentException(e);
            }
            return ePaymentRecord;
        } else {
            String errorMessage;

            if (paymentResult.getMessage() == null) {
                errorMessage = PAYMENT_INIT_ERROR;
            } else {
                errorMessage = PAYMENT_INIT_ERROR + "\n   Reason: " + paymentResult.getMessage();
            }

            try {
                ePaymentRecord.setStatusMessage(errorMessage);
                ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
            } catch (DataSetException e) {
                throw new PaymentException(e);
            }

            throw new PaymentException(errorMessage);
        }
    }

    /**
     * Executes the payment business process in the first registered IECommerceBusiness implementation.
     * If it succeeds, the payment record is marked as processed and the state is changed to P(rocessed).
     */
    final public EcommercePayments processBusinessPayment(EcommercePayments ePaymentRecord) throws PaymentException {
        try {
            String statusMessage = StringUtils.nvl(ePaymentRecord.getStatusMessage(), "");
            List<IECommerceBusiness> list = DIFIoCRegistry.getRegistry().getImplementations(IECommerceBusiness.class);
            Boolean markAsProcessed = true;
            Boolean updateRecord = false;

            if (!list.isEmpty()) {
                IECommerceBusiness business = list.get(0);
                String businessMessage;

                if (business != null) {
                    businessMessage = "";
                    try {
                        BusinessProcessResult processResult = business.processPayment(ePaymentRecord);

                        if (!processResult.isSuccess()) {
                            markAsProcessed = false;
                        }
                        businessMessage = processResult.getMessage();
                    } catch (Exception e) {
                        businessMessage = " " + e.getMessage();
                        markAsProcessed = false;
                    }

                    if (!markAsProcessed) {
                        String newMessage = MESSAGE_SEPARATOR + PAYMENT_BUSINESS_PROCESSOR_FAILED.replace("#1", business.getFullIdentifier()) + ": " + businessMessage;
                        statusMessage = verifyMessage(newMessage, statusMessage);
                        ePaymentRecord.setStatusMessage(statusMessage.trim());
                        updateRecord = true;
                    }else if (businessMessage != null && !"".equals(businessMessage)){
                        statusMessage += (MESSAGE_SEPARATOR + PAYMENT_BUSINESS_PROCESSOR_WARNING.replace("#1", business.getFullIdentifier()) + ": " + businessMessage);
                        updateRecord = true;
                        ePaymentRecord.setStatusMessage(statusMessage.trim());
                    }
                }
            }

            if (markAsProcessed) {
                ePaymentRecord.setStatus(PaymentStatus.P.name());
                ePaymentRecord.setDateProcessed(new Timestamp(new Date().getTime()));
                updateRecord = true;
            }

            if (updateRecord) {
                ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
            }
            return ePaymentRecord;
        } catch (DataSetException e) {
            throw new PaymentException(e);
        }
    }

    public EcommercePayments processWebPayment(String businessID) throws PaymentException {
        return processWebPayment(businessID, null, null);
    }

    /**
     * 
     *  Sets the state of the business process record to reflect the interaction with ecommerce and the business processor.
     *  The logic is as follows:
     *  
     *      - Check if the business process is in the Waiting state and if there is a valid record for the businessID. 
     *      PaymentExceptions are thrown on these situations.
     *      
     *      - If the received securityToken differs from the stored one, the mismatch is recorded on the status message
     *      and doProcess is not called.
     *      
     *      - Calls the doProcess method passing the businessId and secruityToken, which implementation should check if 
     *      the processor response is valid and retrieve the payment result. This method may return another securityToken, 
     *      if the processor does not return it directly or the PaymentRecord does not have a securityToken. The 
     *      processWebPayment method will update the PaymentRecord with the new securityToken.
     *      
     *      - If doProcess reports a successful payment and the paymentValue differs from the requested value, the 
     *      mismatch is recorded on the status message. The paymentResultStatus changes to R(eceived) and if the 
     *      processBusinessPayment has not errors. the record status changes to P(rocessed) at the end of the method
     *      
     *      - If doProcess reports a failed payment, determined by the ExecutionResult success 
     *      equal to false, the method records it on the statusMessage. The record status only changes to F(ailed) if the 
     *      payment is really failed. If the success is false but the failed 
     *      payment is false, the record remains in W(aiting):
     *          - This has been established for cases where the processor ecommerceResponse is received and the processWebPayment
     *          is not executed (processor does not redirect the user to the DIF). The payment result will be retrieved in the
     *          first user request and registered in the database, but the business process does not proceed, since there is one
     *          notification that the payment result has been received. 
     */
    final public EcommercePayments processWebPayment(String businessID, String securityToken, T request) throws PaymentException {
        return processWebPayment(businessID, securityToken, request, new JobExecution(null, null, null));
    }

    /**
     * processWebPayment, with the processor's progress reported on the job execution
     */
    final public EcommercePayments processWebPayment(String businessID, String securityToken, T request, JobExecution jobExecution) throws PaymentException {
        EcommercePayments ePaymentRecord = null;

        try {
            ePaymentRecord = getPaymentRecord(businessID);

            if (ePaymentRecord == null) {
                throw new PaymentException("The requested payment wasn't found. The payment ID is \"" + businessID + "\"");
            }

            String statusMessage = StringUtils.nvl(ePaymentRecord.getStatusMessage(), "");

            if (!PaymentStatus.W.name().equals(ePaymentRecord.getStatus())) {
                throw new PaymentException("The requested payment has allready been processed. The payment ID is \"" + businessID + "\"");
            }
            
            PaymentExecutionResult<T> paymentExecutionResult = new PaymentExecutionResult<T>();

            if ((ePaymentRecord.getSecurityToken() != null) && (!ePaymentRecord.getSecurityToken().equals(securityToken)) && (securityToken != null)) {
                statusMessage += (" " + PAYMENT_TOKEN_CHANGED_MSG);
            } else {
                if (securityToken == null) {
                    securityToken = ePaymentRecord.getSecurityToken();
                }
                paymentExecutionResult = doProcess(businessID, securityToken, ePaymentRecord.getConfigurationId(), request, jobExecution);
                statusMessage += (MESSAGE_SEPARATOR + " doProcess ");
            }

            if ((ePaymentRecord.getSecurityToken() == null) && (paymentExecutionResult.getSecurityToken() != null)) {
                ePaymentRecord.setSecurityToken(paymentExecutionResult.getSecurityToken());
            }

            if (paymentExecutionResult.isSuccess()) {
                statusMessage += (" Success ");

                if (paymentExecutionResult.getMessage() != null) {
                    statusMessage += paymentExecutionResult.getMessage();
                }
                
                paymentExecutionResult.setBusinessContext(ePaymentRecord.getBusinessContext());

                if (!paymentExecutionResult.getAmmount().equals(ePaymentRecord.getPaymentValue())) {
                    statusMessage += (MESSAGE_SEPARATOR + PAYMENT_AMOUNT_CHANGED_MSG);
                }
                
                ePaymentRecord.setStatusMessage(StringUtils.nvl(statusMessage, "").trim());
                ePaymentRecord.setStatus(PaymentStatus.R.name());
                ePaymentRecord.setTransactionId(paymentExecutionResult.getTransactionId());
                ePaymentRecord.setTransactionDate(new Timestamp(paymentExecutionResult.getTransactionDate().getTime()));
                ePaymentRecord.setDateReceived(new Timestamp(new Date().getTime()));
                ePaymentRecord.setPaymentValue(paymentExecutionResult.getAmmount());
                ePaymentRecord.setAuthorizationId(paymentExecutionResult.getAuthorizationId());
                ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
                ePaymentRecord = processBusinessPayment(ePaymentRecord);
            } else {
                if (paymentExecutionResult.getMessage() != null) {
                    String newMessage = MESSAGE_SEPARATOR + paymentExecutionResult.getMessage();
                    statusMessage = verifyMessage(newMessage, statusMessage);
                }
                ePaymentRecord.setStatusMessage(statusMessage.trim());

                if (paymentExecutionResult.isPaymentFailed()) {
                    ePaymentRecord.setStatus(PaymentStatus.F.name());
                    ePaymentRecord.setDateReceived(new Timestamp(new Date().getTime()));
                }
                ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
            }

            return ePaymentRecord;

        } catch (DataSetException e) {
            throw new PaymentException(e.getMessage());
        }
    }
}
