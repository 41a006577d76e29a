/*
 * A recurrent background job, one instance per payment processor, that resubmits stalled payments
 * and mails a daily report of failed ones. On each run, executeEachTime first queries payments in
 * status W or R that are older than the recovery interval. Those payments must also have been
 * created by a registered IECommerceBusiness implementation and, when a processor is set, belong
 * to that processor. Each one goes to PaymentFlow.approvePayment. If the general configuration
 * enables it, the job then builds an HTML mail listing failed payments not yet reported, queues
 * it, and flags those payments as reported. Instances register themselves in a static map keyed by
 * processor name, which getRecoverPaymentJob reads.
 */
package pt.bratevex.dif.ecommerce.jobs;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.GeneralConfigurations;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.entities.system.admin.ecommerce.ECommerceExplorer;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class AutoRevoverPayment extends RecurrentJob {

    /**
     * Passed to approvePayment as the user name, so approvals done by this job can be told apart
     * from manual ones.
     */
    private static final String                          PAYMENT_JOB_USER            = "Automatic Payment recover Job";

    /**
     * Shared by all instances; a job built later for the same processor name replaces the earlier
     * entry.
     */
    private static Map<String, AutoRevoverPayment>       recoverPaymentJobs          = new HashMap<String, AutoRevoverPayment>();

	/**
	 * Resolved once, when the job is constructed, and then used by both the recovery query and the
	 * report query.
	 */
	private IECommerceService eCommerceService = DIFIoCRegistry.getRegistry()
			.getImplementation(IECommerceService.class);
	
    /**
     * Minutes a payment must exist before the job touches it; the default of 5 is used unless the
     * setter changes it.
     */
    private Integer                                      customIntervalBetweenCreationAndRecovery = 5;
    
    private String                                       ecommerceProcessor;
    
    /**
     * Only kept in memory, so it starts out null and the first report pass after construction
     * always sends.
     */
    private Calendar                                     lastReportSendDate          = null;
	
    
    /**
     * Registers the new job in the static map under its processor name, so getRecoverPaymentJob
     * can find it right away.
     */
    public AutoRevoverPayment(String ecommerceProcessor) {
        super("System (DIF)", "eCommerce: Recover payments for " + ecommerceProcessor);
        this.setDescription("Will process pending events for " + ecommerceProcessor);
        this.ecommerceProcessor = ecommerceProcessor;
        recoverPaymentJobs.put(ecommerceProcessor, this);
    }

    public static AutoRevoverPayment getRecoverPaymentJob(String ecommerceProcessor) {
        return recoverPaymentJobs.get(ecommerceProcessor);
    }
    
    @Override
    protected boolean executeEachTime() throws Exception {
        
        // Recovery always runs first; the failed-payments report is optional and only runs after
        // it.
        recoverPayments();
        
        if (GeneralConfigurations.getInstance().getSendReportOfFailedPayements()) {
        	sendFailedPaymentsReport();
        }
        
        return true;
    }

    /**
     * The fallback of 15 minutes applies only if the setter was given null, because the field
     * starts at 5.
     */
    public Integer getCustomIntervalBetweenCreationAndRecovery() {

        if (customIntervalBetweenCreationAndRecovery == null) {
            return 15;
        }

        return customIntervalBetweenCreationAndRecovery;
    }

    public void setCustomIntervalBetweenCreationAndRecovery(Integer customIntervalBetweenCreationAndRecovery) {
        this.customIntervalBetweenCreationAndRecovery = customIntervalBetweenCreationAndRecovery;
    }

    @Override
    protected Long getDefaultRunIntervalInSeconds() throws ConfigurationException {
        return GeneralConfigurations.getInstance().getRuntimeInterval();
    }

    public String getEcommerceProcessor() {

        return ecommerceProcessor;
    }

    public void setEcommerceProcessor(String ecommerceProcessor) {

        this.ecommerceProcessor = ecommerceProcessor;
    }

    @Override
    public String getJobName() {
        return "ECommerce recover payments (" + this.ecommerceProcessor + ")";
    }

    
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void recoverPayments() {

    	// The start-of-pass log line is written only in developer, demo or testing mode, to keep
    	// production logs quiet.
    	if (DIFStartupConfiguration.getDeveloperMode() || DIFStartupConfiguration.getDemoMode() || DIFStartupConfiguration.getTestingMode()) {
    		DIFLogger.getLogger().info("ECommerce payment Collector (" + ecommerceProcessor + ") pass started...");
    	}

    	
        try {
            Query<EcommercePayments> queryPayments = eCommerceService.getEcommercePaymentsDataSet().query();
            
            // The IN filter takes its values as one comma-separated string, here "W,R".
            queryPayments.addFilter(new Filter("status", FilterType.IN, PaymentStatus.W.name() + "," + PaymentStatus.R.name()));
            
            // Cutoff equals now minus the interval in milliseconds; with the default of 5 minutes
            // that is 5 × 1000 × 60 = 300,000 ms, so only payments created before that point
            // qualify.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis() - getCustomIntervalBetweenCreationAndRecovery() * 1000 * 60);
            queryPayments.addFilter(new Filter("dateCreation", FilterType.LESSER_THAN, timestamp.toString()));
            
            // With no processor set, no processor filter is added and payments from every
            // processor are picked up.
            if (getEcommerceProcessor() != null) {
            	queryPayments.addFilter(new Filter("ecommerceProcessor", FilterType.EQUALS, getEcommerceProcessor()));
            }
            
            // Get existing services
            Set<String> eCommenrBusinessImplmentationKeys = DIFIoCRegistry.getRegistry().getImplementationsMap(IECommerceBusiness.class).keySet();

            List<EcommercePayments> results;

            // With no IECommerceBusiness implementations registered, the query is never run and
            // the loop below does nothing.
            if (eCommenrBusinessImplmentationKeys.isEmpty()) {
            	results = new ArrayList<EcommercePayments>();
            }
            
            else {
                // Limits recovery to payments whose creator is one of the registered business
                // implementation ids.
                queryPayments.addFilter(new Filter("creator", FilterType.IN, CollectionUtils.setToCommaSeparatedString(eCommenrBusinessImplmentationKeys)));                

                results = queryPayments.asList();
            }

            for (EcommercePayments ecommercePayment : results) {
                // Each payment is approved in its own try block, so one failure is logged and the
                // rest still run.
                try {
                    PaymentFlow.getInstance().approvePayment(ecommercePayment.getId(), null, PAYMENT_JOB_USER);
                }
                catch (Exception ex) {
                	DIFLogger.getLogger().info(ex);
                }
            }

        }
        catch (DataSetException e) {
        	// A failure to build or run the query ends this pass; only the log records it, and the
        	// next scheduled run tries again.
        	DIFLogger.getLogger().info(e);
        }
    }
    
    
    /**
     * Sends payments failed report
     * @throws ConfigurationException 
     */
    private void sendFailedPaymentsReport() throws ConfigurationException {

    	// This is "now minus one day" and is compared with the time of the last send to throttle
    	// the report.
    	Calendar oneDayAgo = Calendar.getInstance();
    	oneDayAgo.add(Calendar.DATE, -1);
    	
    	// Sends the report once a day
    	if (lastReportSendDate == null || oneDayAgo.after(lastReportSendDate)) {
    		
        	Timestamp dataActual = new Timestamp((new Date()).getTime());
        	
        	try {        		
        		String applicationURL = HttpUtils.getBaseURL() + HttpUtils.getStageLink(ECommerceExplorer.class.getSimpleName());
        		
        		Query<EcommercePayments> queryPayments = eCommerceService.getEcommercePaymentsDataSet().query();
        		
        		// These calls filter the query rather than compare objects: only failed (F)
        		// payments of this processor that have not yet been sent on a report are selected.
        		queryPayments.equals("sentOnReport", Boolean.FALSE.toString());
        		queryPayments.equals("status", PaymentStatus.F.name());
        		queryPayments.equals("ecommerceProcessor", getEcommerceProcessor());
        		
        		Set<String> eCommenrBusinessImplmentationKeys = DIFIoCRegistry.getRegistry().getImplementationsMap(IECommerceBusiness.class).keySet();
        		
        		// With no business implementations, a creator filter on "-1" is still added rather
        		// than leaving creator unfiltered.
        		if (eCommenrBusinessImplmentationKeys.isEmpty()) {
        			queryPayments.equals("creator", "-1");
        		}
        		else {
        			queryPayments.in("creator", CollectionUtils.setToCommaSeparatedString(eCommenrBusinessImplmentationKeys));
        		}
        		
        		List<EcommercePayments>	list = queryPayments.asList();
        		        		
        		MailAction mailAction = new MailAction();
        		// The subject carries the client name and the count; when the list is empty, a
        		// mail with "0 occurrences" is still sent.
        		mailAction.setSubject("[Payments Report] " + DIFGeneralConfigurationParameters.getInstance().getClient() + " - " + list.size() + " occurrences");
        		mailAction.setAddressTo(GeneralConfigurations.getInstance().getReportMails());
        		mailAction.setType(MailType.HTML);
        		
        		StringBuffer buffer = new StringBuffer();
        		buffer.append("<style type=\"text/css\">\n");
        		buffer.append(".tg  {border-collapse:collapse;border-spacing:0;min-width:150px;}\n");
        		buffer.append(".tg td{font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;}\n");
        		buffer.append(".tg th{text-align: left;font-family:Arial, sans-serif;font-size:14px;font-weight:normal;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;}\n");
        		buffer.append(".bold {font-weight: bold}\n");
        		buffer.append("</style>\n");
        		
        		buffer.append("<h1>Failed Payments Report</h1>\n");
        		buffer.append("<p><span class=\"bold\">Client:</span> "    + DIFGeneralConfigurationParameters.getInstance().getClient() + "</p>\n");
        		buffer.append("<p><span class=\"bold\">ECommerce:</span> " + getEcommerceProcessor() + "</p>\n");
        		buffer.append("<p><span class=\"bold\">Date:</span> " + dataActual.toString() + "</p>\n");
        		buffer.append("<p><span class=\"bold\">Payment(s) failed:</span> " + list.size() + "</p>\n");
        		buffer.append("<p><span class=\"bold\">Service(s):</span> " + CollectionUtils.setToCommaSeparatedString(eCommenrBusinessImplmentationKeys) + "</p>\n");
        		        		
        		// The table is built only when there are rows; the summary paragraphs above always
        		// appear.
        		if (list.size() > 0) {
	        		buffer.append("<table class=\"tg\">\n");
	        		buffer.append("<tr>\n");
	        		buffer.append("<th>" + "Business Id" + "</th>\n");
	        		buffer.append("<th>" + "Status Message" + "</th>\n");
	        		buffer.append("</tr>\n");
	        		
	        		int i = 0;
		    		for (EcommercePayments payment : list) {
		        		// Rows with an even index (0, 2, 4, …) get a grey background, so rows
		        		// alternate in colour.
		        		buffer.append("<tr " + ((i % 2 == 0) ? "bgcolor=\"#d3d3d3\"" : "") + ">\n");
		        		// Each business ID links to the eCommerce explorer page with that ID
		        		// passed as filterBusinessID.
		        		buffer.append("<td style=\"min-width:150px\" class=\"tg-031e\"><a href=\"" + applicationURL + "&filterBusinessID=" + payment.getBusinessId() + "\">" + payment.getBusinessId() + "</a></td>\n");    		    		
		        		// A null status message becomes an empty cell, and each MESSAGE_SEPARATOR
		        		// inside a message becomes an HTML line break.
		        		String message = StringUtils.nvl(payment.getStatusMessage(), "");
		        		buffer.append("<td>" + message.replace(AbstractECommerce.MESSAGE_SEPARATOR, "<br />") + "</td>\n");    			
		        		buffer.append("</tr>\n");
		        		i++;
			    	}
		    		
	        		buffer.append("</table>\n");
        		}
				buffer.append("<br />");
				buffer.append("<p>This message was created automatically by the recovery payments job.</p>");
				buffer.append("<p><a href=\"" + applicationURL + "\">For more details, please click here.</a></p>");
        		
        		mailAction.setBody(buffer.toString());
        		// The returned action replaces the local reference; the payments are flagged only
        		// after this call returns.
        		mailAction = MailPersistentPool.getPool().addActionWaitIfEmpty(mailAction);

        		// Update payments that were in the report, once the mail is queued, so that a failure
        		// leaves them for the next report
        		for (EcommercePayments payment : list) {
        			// Setting the flag is what makes the sentOnReport filter above leave these
        			// payments out of later reports.
        			payment.setSentOnReport(true);
        			eCommerceService.getEcommercePaymentsDataSet().update(payment);
        		}
    		 	    		 		
        	}
        	catch (DataSetException e) {
        		// Data set and framework errors are printed but not rethrown, so the send time
        		// below is still recorded and the next attempt waits a day.
        		e.printStackTrace();
        	}
        	catch (InternalFrameworkException e) {
        		e.printStackTrace();
        	}
        	    	
        	// Not reached when a ConfigurationException leaves the method, so in that case the
        	// next pass tries again at once.
        	lastReportSendDate = Calendar.getInstance();

    	}
    }
    
}
