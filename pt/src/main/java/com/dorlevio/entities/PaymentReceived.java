/*
 * Handles the DorleVio payment callback. The stage runs without authentication or authorization.
 * It logs every received parameter and the caller address, then rejects the call when a caller IP
 * restriction is configured and the address does not match. Otherwise it builds a
 * DorleVioPaymentResponse from the request parameters and passes it, with the order reference and
 * token, to processWebPayment of the IECommerce implementation registered under the DorleVio id.
 * The stage, its service and its application are all marked deprecated.
 */
package com.dorlevio.entities;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFResponseStatus;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.dif.ecommerce.ECommerceImplementations;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.dorlevio.DorleVioConfigurations;
import pt.bratevex.dif.ecommerce.dorlevio.DorleVioPaymentResponse;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@Deprecated
@StageDefinition(id="dorlevioPaymentCallBack", name="Payment Received callback stage", service = "PaymentFeedbackService")
@DispatcherMode(authorize=false, authenticate=false)
public class PaymentReceived {
	
	/**
	 * Each parameter is marked required and arrives as the raw request string; conversion to a
	 * number or date happens only inside execute.
	 */
	@Parameter(constraints="required")
	protected String amount;
	
	@Parameter(constraints="required")
	protected String authorizationNumber;
	
	@Parameter(constraints="required")
	protected String orderReference;
	
	@Parameter(constraints="required")
	protected String returnCode;
	
	@Parameter(constraints="required")
	protected String token;
	
	@Parameter(constraints="required")
	protected String transactionDate;
	
	@Parameter(constraints="required")
	protected String transactionID;
	
	@Inject
	IECommerceService eCommerceModel;
	
	@Execute
	public void execute(IDIFContext context) throws ConfigurationException {
		
		// A ConfigurationException thrown while reading the restriction propagates out of execute
		// before anything is logged or processed.
		String	trumaxXIPRestriction = DorleVioConfigurations.getInstance(null).getCallerIPSecurityRestriction();		
		// The address comes from a client attribute and may be null, which the restriction check
		// below treats as unavailable.
		String	callerIP = StringUtils.toStringOrNull( context.getRequest().getClient().getAttribute("ClientRemoteAddress") );
		// Starts as true and is cleared only by the IP restriction checks; a null or empty
		// restriction leaves it true for every caller.
		boolean process = true;
		
		DIFLogger.getLogger().info("[DorleVio gateway] Payment received - Start Process LOG...");
		DIFLogger.getLogger().info("   - orderReference      = [" + this.orderReference + "]");
		DIFLogger.getLogger().info("   - token               = [" + this.token + "]");
		DIFLogger.getLogger().info("   - amount              = [" + this.amount + "]");
		DIFLogger.getLogger().info("   - returnCode          = [" + this.returnCode + "]");
		DIFLogger.getLogger().info("   - authorizationNumber = [" + this.authorizationNumber + "]");
		DIFLogger.getLogger().info("   - transactionID       = [" + this.transactionID + "]");
		DIFLogger.getLogger().info("   - transactionDate     = [" + this.transactionDate + "]");
		DIFLogger.getLogger().info("   - callerIP            = [" + callerIP + "]");
		DIFLogger.getLogger().info("");
		
		/*
		 * 
		 * Check the caller IP, if there is a restriction
		 * 
		 */
		if ( (trumaxXIPRestriction != null) && (!"".equals(trumaxXIPRestriction)) ) {
			
			// When a restriction is set, a missing, blank or "unknown" address is refused, because
			// there is nothing to compare.
			if ( (callerIP == null) || ("".equals(callerIP.trim())) || ("unknown".equalsIgnoreCase(callerIP.trim())) ) {
				DIFLogger.getLogger().warn("[DorleVio gateway] the caller IP is not available to validate");
				process = false;
			} else if ( !trumaxXIPRestriction.equals(callerIP.trim()) ){
				DIFLogger.getLogger().warn("[DorleVio gateway] The caller IP is different from the allowed: " + trumaxXIPRestriction);
				process = false;
			}
			
		}
		
		// A refused call only logs a warning; no payment is recorded and the response status is
		// left as it was.
		if (process) {
			
			// The implementation is looked up by the ECOMMERCE_DORLEVIO id.
			IECommerce<DorleVioPaymentResponse> eCommerce = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, ECommerceImplementations.ECOMMERCE_DORLEVIO);
			
			// Created for each call because SimpleDateFormat keeps parsing state and is not
			// thread-safe; the expected form is day/month/year followed by hours and minutes.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			DorleVioPaymentResponse dorleVioPaymentResponse = new DorleVioPaymentResponse();
			
			dorleVioPaymentResponse.setAuthorizationNumber(this.authorizationNumber);
			dorleVioPaymentResponse.setOrderReference(this.orderReference);
			dorleVioPaymentResponse.setReturnCode(this.returnCode);
			dorleVioPaymentResponse.setToken(this.token);
			dorleVioPaymentResponse.setTransactionID(this.transactionID);
			/*
			 * BigDecimal expects '.' as the decimal separator
			 */
			if (this.amount != null) {
				// Commas become dots, so an amount sent as "12,50" becomes "12.50" and is parsed
				// as BigDecimal 12.50.
				this.amount = this.amount.replace(',', '.');
			}
			
			dorleVioPaymentResponse.setAmount(new BigDecimal(this.amount));
			try {
				dorleVioPaymentResponse.setTransactionDate(df.parse(transactionDate));
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable transaction date does not stop the import; the current time is
				// recorded instead.
				dorleVioPaymentResponse.setTransactionDate( new Date() );
			}
			DIFLogger.getLogger().info("[DorleVio gateway] Payment received - End process LOG!");
			
			try {
				
				eCommerce.processWebPayment(this.orderReference, this.token, dorleVioPaymentResponse);
				DIFLogger.getLogger().info("[DorleVio gateway] Payment processed by the DIF eCommerce API");
				
			} catch (PaymentException e) {
				e.printStackTrace();
				// Only a PaymentException changes the status, to BAD_REQUEST; a successful call
				// leaves the status untouched.
				context.setResponseStatus(DIFResponseStatus.BAD_REQUEST);
			}
			
		} else {
			
			DIFLogger.getLogger().warn("[DorleVio gateway] Payment import canceled!");
			
		}

	}
    
}
