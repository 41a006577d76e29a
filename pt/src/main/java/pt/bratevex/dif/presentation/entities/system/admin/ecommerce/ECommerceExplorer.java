/*
 * Backs an administration stage for e-commerce payments: option lists for the filter form, a grid
 * of payments filtered by business id, status, gateway and creation date, and PUT actions on that
 * grid that cancel or approve a payment. A second flow analyses an uploaded spreadsheet.
 * submitPaymentAnalyserForm stores the column letter and file in the session,
 * paymentAnalyserServerProcess hands them to a background worker that looks up each row's business
 * id and writes status and creation date columns, and getPaymentAnalyserExcelDocument serves the
 * finished workbook from the session. These must run in that order, since each reads session
 * attributes written by the one before.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.ECommerceImplementations;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.jobs.AutoRevoverPayment;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields.ActionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields.BusinessIDCalc;
import pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields.StatusCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.ecommerce.calcfields.StatusMessageCalcField;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.documents.excel.ExcelDirectDocumentImpl;
import pt.bratevex.utils.documents.excel.IExcelDirectDocument;

/**
 * Stage ECommerce
 */
@StageDefinition(name = "ECommerce Editor", service = "ecommerceservice")
@View(target = "internal/admin/ECommerceExplorer.jsp")
@Callback
public class ECommerceExplorer {
	
	/**
	 * Request context; supplies the session used to pass analyser input and output between calls,
	 * the request parameters and REST action, and the current user id for payment actions.
	 */
	@Context
	protected IDIFContext												context;
	
	@Parameter(linkToForm="searchPayments")
	protected String													filterBusinessID;
	
	@Parameter(linkToForm="searchPayments", constraints="date")
	protected Date														filterCreationDateFrom;
	
	@Parameter(linkToForm="searchPayments", constraints="date" )
	protected Date														filterCreationDateTo;
	
	/**
	 * The dependent rule ties the From/To date parameters to the value "E", the only type that
	 * reads them in getPayments.
	 */
	@Parameter(linkToForm="searchPayments")
	@Rule(ruleId="dependent", parameters="filterCreationDateFrom,filterCreationDateTo", value="E")
	protected String													filterCreationDateType;
	
	@Parameter(linkToForm="searchPayments")
	protected String													filterGateway;
	
	@Parameter(linkToForm="searchPayments")
	protected String													filterStatus;

	/**
	 * Spreadsheet column letter holding business ids; only its first character is used, so "C"
	 * maps to zero-based index 2 and columns beyond Z cannot be expressed.
	 */
	@Parameter(linkToForm="paymentAnalyserForm", constraints="required")
	protected String													paymentAnalyserBusinessColumnIndex;
	
	@Parameter(linkToForm="paymentAnalyserForm", constraints="required")
	protected DocumentRepositoryEntry									paymentAnalyserFile;

	/**
	 * Supplies the payments data set queried by both the grid and the analyser.
	 */
	@Inject
	IECommerceService													eCommerceService;

	/**
	 * Localised labels for this stage, looked up by key for option texts and the analyser's added
	 * column headers.
	 */
	@InjectMessages
	Map<String, String>													stageMessages; 
	
	// Methods
	
	
	public List<Option<String>> getGateways(){
		// "T" is the sentinel for all gateways, which getPayments skips when filtering; each other
		// option's label is its value with the "ECOMMERCE_" prefix stripped.
		List<Option<String>>  result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("all")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_REDUNICRE,ECommerceImplementations.ECOMMERCE_REDUNICRE.replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_TPA_VIRTUAL,ECommerceImplementations.ECOMMERCE_TPA_VIRTUAL.replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_PAYPAL,ECommerceImplementations.ECOMMERCE_PAYPAL.replace("ECOMMERCE_", "")));
		result.add(new Option<String>("ECOMMERCE_DORLEVIO","ECOMMERCE_DORLEVIO".replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_MBWAY,ECommerceImplementations.ECOMMERCE_MBWAY.replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_SIBSOPP,ECommerceImplementations.ECOMMERCE_SIBSOPP.replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_IFTHENPAY,ECommerceImplementations.ECOMMERCE_IFTHENPAY.replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_REFMB_IMPORT,ECommerceImplementations.ECOMMERCE_REFMB_IMPORT.replace("ECOMMERCE_", "")));
		result.add(new Option<String>(ECommerceImplementations.ECOMMERCE_SIBSOPP_REFMB_REALTIME,ECommerceImplementations.ECOMMERCE_SIBSOPP_REFMB_REALTIME.replace("ECOMMERCE_", "")));
		return result;
	}
	
	/**
	 * Groups the grid by gateway only when no gateway filter is set; any non-null value, including
	 * "T", yields an empty string.
	 */
	public String getGroupColumn(){
		String result = "";
		if(filterGateway == null){
			result = "ecommerceProcessor";
		}
		return result;
	}
	
	@OnAJAX("getJobID")
	public Long getJobIDForGateway() throws ConfigurationException {
		// Returns null when no gateway is chosen or no recover job exists for it; otherwise the
		// session is first granted access to the job so the client can follow it by the returned
		// id.
		if (StringUtils.isNotBlank(filterGateway)) {
			AutoRevoverPayment job = AutoRevoverPayment.getRecoverPaymentJob(filterGateway);
			if (job != null) {
				DIFJobsManager.authorizeJobAccessForSession(context.getSession(), job.getJobID(), true);
				return job.getJobID();
			}
		}
		return null;
	}
	
	/**
	 * Codes read by getPayments: "T" applies no date filter, "M" the current month, "S" the last
	 * seven days, "E" the From/To range.
	 */
	public List<Option<String>> getOptionsFilterCreationDateType() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("filterCreationDateTypeAll")));
		result.add(new Option<String>("M", stageMessages.get("filterCreationDateTypeMonth")));
		result.add(new Option<String>("S", stageMessages.get("filterCreationDateTypeWeek")));
		result.add(new Option<String>("E", stageMessages.get("filterCreationDateTypeBetween")));
		return result;
	}	
	
	@OnDocument("paymentAnalyserExcelDocument")
	public IDocumentResponse getPaymentAnalyserExcelDocument(IDIFContext context) throws Exception {
		// Reads the workbook that the analyser worker stored in the session; the context argument
		// is not used, and the field context supplies the session.
		IExcelDirectDocument excelDocument = (IExcelDirectDocument)this.context.getSession().getAttribute("paymentAnalyserExcelDocument");					
		DocumentResponseGenericImpl response = new DocumentResponseGenericImpl("result_" + excelDocument.getName(),
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		
		// The workbook is exported fully into memory and wrapped as an input stream, so the
		// response carries a self-contained copy.
		ByteArrayOutputStream output = excelDocument.exportAsOutputStream();
		InputStream input = new ByteArrayInputStream(output.toByteArray());
		response.setData(input);
		return response;	
	}
	
	@OnAJAX("payments")
	public IJSONResponse getPayments() throws PaymentException {
		// Payment columns sent to the grid; the calculated fields below add to these or, for
		// businessId, take its place.
		String[] fields = new String[] { 
				"authorizationId", 
				"businessContext", 
				"businessId", 
				"creator", 
				"dateCreation", 
				"dateProcessed", 
				"dateReceived", 
				"ecommerceProcessor", 
				"id", 
				"paymentValue", 
				"securityToken", 
				"status", 
				"statusMessage", 
				"transactionDate", 
				"transactionId",
				"paymentContext"};

		JSONResponseDataSetGrid<EcommercePayments> response = new JSONResponseDataSetGrid<EcommercePayments>(eCommerceService.getEcommercePaymentsDataSet(), fields);
		response.addCalculatedField("businessId", new BusinessIDCalc());
		response.addCalculatedField("ActionCalcField", new ActionCalcField(this.stageMessages, context));
		response.addCalculatedField("StatusMessageCalcField", new StatusMessageCalcField(this.stageMessages, context));
		response.addCalculatedField("StatusCalcField", new StatusCalcField());		
		// Rows are ordered by gateway ascending, then newest id first within each gateway.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "ecommerceProcessor"));
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "id"));
		// Of the REST actions, PUT is the one processaPagamento acts on, reading the "id" and
		// "action" attributes from the request body.
		response.setHandleRESTActions(false, false, true, false, "id,action");		
		
		// Payments are limited to creators whose key is registered as an IECommerceBusiness
		// implementation.
		Set<String> eCommenrBusinessImplmentationKeys = DIFIoCRegistry.getRegistry().getImplementationsMap(IECommerceBusiness.class).keySet();
		if(eCommenrBusinessImplmentationKeys.isEmpty()) {
			response.addFilter(new Filter("creator", FilterType.EQUALS, "-1")); // Only retrieves payments when at least there are one IECommerceBusiness implementation
		} else {
			response.addFilter(new Filter("creator", FilterType.IN, CollectionUtils.setToCommaSeparatedString(eCommenrBusinessImplmentationKeys)));
		}
		
		// Each filter is skipped when its value is null or the "T" sentinel; the business id
		// filter matches with LIKE, the others exactly.
		if (filterBusinessID != null && !"T".equals(filterBusinessID)){
			response.addFilter(new Filter("businessId", FilterType.LIKE, filterBusinessID));
		}
		
		if(filterStatus != null && !"T".equals(filterStatus)){
			response.addFilter(new Filter("status", FilterType.EQUALS, filterStatus));
		}
		
		if(filterGateway != null && !"T".equals(filterGateway)){
			response.addFilter(new Filter("ecommerceProcessor", FilterType.EQUALS, filterGateway));
		}
		
		if(filterCreationDateType != null && !"T".equals(filterCreationDateType)){
			if("E".equals(filterCreationDateType)){
				// For a range, both dates are required; if either is missing no date filter is
				// added at all.
				if(filterCreationDateFrom != null && filterCreationDateTo != null){
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(filterCreationDateTo);
					// Pushes the end date to the last second of its day, so a To value at midnight
					// becomes 23:59:59 and rows created later that day are included.
					calendar.add(Calendar.HOUR_OF_DAY, 23);
					calendar.add(Calendar.MINUTE, 59);
					calendar.add(Calendar.SECOND, 59);
					Timestamp dataDe = new Timestamp(filterCreationDateFrom.getTime());
					Timestamp dataAte = new Timestamp(calendar.getTime().getTime());
					// The bounds are passed as Timestamp strings in the JDBC "yyyy-mm-dd
					// hh:mm:ss.f" form.
					response.addFilter(new Filter("dateCreation", FilterType.BETWEEN, dataDe.toString(), dataAte.toString()));
				}
			} else if ("S".equals(filterCreationDateType)){
				// Rolling window: from exactly seven days before now up to now, not aligned to day
				// boundaries.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -7);
				Timestamp dataActual = new Timestamp(new Date().getTime());
				Timestamp dataAnterior = new Timestamp(calendar.getTimeInMillis());		
				response.addFilter(new Filter("dateCreation", FilterType.BETWEEN, dataAnterior.toString(), dataActual.toString()));
			} else if ("M".equals(filterCreationDateType)){
				Calendar calendar = Calendar.getInstance();
				// "M" runs from the start of day 1 of the current month up to now.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Timestamp dataActual = new Timestamp(new Date().getTime());
				Timestamp dataAnterior = new Timestamp(calendar.getTimeInMillis());				
				response.addFilter(new Filter("dateCreation", FilterType.BETWEEN, dataAnterior.toString(), dataActual.toString()));
			}
		}
		
		// Filters are set before a PUT is processed, and the same response is returned whether or
		// not an action ran.
		return processaPagamento(response);
	}

	/**
	 * "T" stands for all statuses; every other option uses the PaymentStatus name as value and its
	 * toString as label.
	 */
	public List<Option<String>> getStatus(){
		List<Option<String>>  result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", stageMessages.get("all")));
		result.add(new Option<String>(PaymentStatus.F.name(),PaymentStatus.F.toString()));
		result.add(new Option<String>(PaymentStatus.W.name(),PaymentStatus.W.toString()));
		result.add(new Option<String>(PaymentStatus.P.name(),PaymentStatus.P.toString()));
		result.add(new Option<String>(PaymentStatus.R.name(),PaymentStatus.R.toString()));
		return result;
	}
	
	@OnAJAX("paymentAnalyserServerProcess")
	public ServerProcessResult paymentAnalyserServerProcess() {						
		HashMap<String, Object> paramsForProcess = new HashMap<String, Object>();
		// Parameters are gathered only when no process under this name is in the session yet;
		// otherwise the map stays empty and the worker call that follows returns the existing
		// process result.
		if (context.getSession().getAttribute("paymentAnalyserServerProcess") == null){
			paramsForProcess.putAll(context.getRequest().getParameters());		
			// These come from the session, set by submitPaymentAnalyserForm, because the uploaded
			// file is not resent with this request.
			paramsForProcess.put("paymentAnalyserBusinessColumnIndex", context.getSession().getAttribute("paymentAnalyserBusinessColumnIndex"));
			paramsForProcess.put("paymentAnalyserFile", context.getSession().getAttribute("paymentAnalyserFile"));
		}
	
		return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {

			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
				try {
					String paymentAnalyserBusinessColumnIndexToProcess = (String)params.get("paymentAnalyserBusinessColumnIndex");
					DocumentRepositoryEntry paymentAnalyserFile = (DocumentRepositoryEntry)params.get("paymentAnalyserFile");
					ByteArrayInputStream byteArrayInputStrem = new ByteArrayInputStream(paymentAnalyserFile.getBytes());

					//Documento Excel a Gerar
					ExcelDirectDocumentImpl excelDocument = new ExcelDirectDocumentImpl(byteArrayInputStrem,(paymentAnalyserFile.getMimeType().equalsIgnoreCase("xlsx")?false:true));
					List<String[]> dataList = excelDocument.getData(0, 0,900000000,0,100);
					excelDocument.setName(paymentAnalyserFile.getFileName());
					
					// Total counts every row including the header, matching the notify calls
					// below, which run once per row.
					Integer total = dataList.size();
					worker.setTotal(total);
					
					int cellPos = 0;
					// Converts the column letter to a zero-based index, for example "A" to 0 and
					// "D" to 3.
					int businessIdIndex = paymentAnalyserBusinessColumnIndexToProcess.charAt(0) - 'A';
					// Counts header titles up to the first blank one, then skips one more column;
					// with titles in A to C, cellPos becomes 4, so status goes in column E and
					// date in F, leaving D empty.
					for(String title : dataList.get(0)){
						if(StringUtils.isBlank(title)){
							break;
						}
						cellPos++;
					}
					cellPos++;
					excelDocument.addCellValue(0, 0, cellPos, stageMessages.get("status"));
					excelDocument.addCellValue(0, 0, cellPos+1, stageMessages.get("dateCreation"));
					
					int count = 0;
					for(String[] data : dataList){
						// Row 0 is the header row and is skipped; each data row looks up a single
						// payment by exact business id.
						if(count > 0) {
							String businessId = data[businessIdIndex];
							Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
							query.addField("status");
							query.addField("dateCreation");
							query.equals("businessId", businessId);
							EcommercePayments payment = query.singleValue();
							// Default text when no payment matches; the date cell is written only
							// when a payment is found.
							String result = "Pagamento '" + businessId + "' não foi encontrado";
							if(payment != null){
								result = PaymentStatus.valueOf(payment.getStatus()).toString();
								excelDocument.addCellValue(0, count, cellPos+1, DateUtils.dateToString(payment.getDateCreation()));
							}
							
							excelDocument.addCellValue(0, count, cellPos, result);
						}
						
						count++;
						worker.notify("Executing...", count, total);	
					}
					// Publishes the finished workbook for getPaymentAnalyserExcelDocument, before
					// marking the process ended.
					context.getSession().addAttribute("paymentAnalyserExcelDocument", excelDocument);
					worker.setProcessEnded();
				} catch (Exception e) {
					// Any failure, including a missing session input or a short row, ends the
					// process as failed with the exception message as its description.
					e.printStackTrace();
					worker.setActionDescription(e.getMessage());
					worker.setProcessFailed();		
				} 
			}
			
		}, context.getSession(), "paymentAnalyserServerProcess", paramsForProcess, true).getResultAndCleanupAfterFinish();
	}
	
	private JSONResponseDataSetGrid<EcommercePayments> processaPagamento(JSONResponseDataSetGrid<EcommercePayments> response) throws PaymentException {
		// Only PUT requests act; action "F" cancels and "P" approves the payment whose id is in
		// the body, recorded against the current user, and any other action does nothing.
		if (RESTAction.PUT.equals(this.context.getRequest().getRestAction())) {
			String action = (String)response.getBeanAttributesFromJSONRequestBody(this.context).get("action");
			String id = (String)response.getBeanAttributesFromJSONRequestBody(this.context).get("id");
			try {
				if(PaymentStatus.F.name().equals(action)){
					PaymentFlow.getInstance().cancelPayment(Long.valueOf(id), context.getSession().getUser().getID());
				} else if(PaymentStatus.P.name().equals(action)){
					PaymentFlow.getInstance().approvePayment(Long.valueOf(id),null, context.getSession().getUser().getID());
				}
			}catch (Exception e) {
				// Any error, including a non-numeric id from Long.valueOf, is wrapped in
				// PaymentException.
				throw new PaymentException(e);
			}			
		}		
		return response;
	}
	
	@OnAJAXSubmit("paymentAnalyserForm")
	public void submitPaymentAnalyserForm(){
		// Stores the validated form values in the session, where paymentAnalyserServerProcess
		// reads them when it starts.
		context.getSession().addAttribute("paymentAnalyserBusinessColumnIndex", paymentAnalyserBusinessColumnIndex);
		context.getSession().addAttribute("paymentAnalyserFile", paymentAnalyserFile);
	}
}
