/*
 * Receives Ifthenpay payment callbacks without authentication. It checks the anti-phishing key and
 * the required fields, then publishes an IF_THEN_PAY_REF_MB_RECEIVED event that carries the
 * request values, leaving the payment itself to the event subscriber that IfthenpayISApplication
 * registers. The response status starts as BAD_REQUEST and becomes SUCCESS only when publishing
 * returns true. Every failure is caught and logged, and the final status is always written to the
 * context.
 */
package pt.bratevex.dif.ecommerce.entities.Ifthenpay;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFResponseStatus;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.events.publishers.ECommerceEventsCategory;
import pt.bratevex.dif.ecommerce.events.publishers.ECommercePublisherImpl;
import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenpayConfigurations;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.IErrorLogManager;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(id="IfthenpayCallback", name="Payment Received callback stage", service = "ifthenpaycallbackservice")
@DispatcherMode(authorize=false, authenticate=false)
public class IfthenpayCallback {
	
	/**
	 * Resolved once when the class loads and shared by all instances.
	 */
	private static IErrorLogManager errorLogManager = DIFIoCRegistry.getRegistry().getImplementation(IErrorLogManager.class);

	@Parameter(constraints="required")
	protected String chave;
	
	@Parameter(constraints="required")
	protected String datahorapag;
	
	@Parameter(constraints="required")
	protected String entidade;
	
	@Parameter(constraints="required")
	protected String referencia;
	
	@Parameter(constraints="required")
	protected String valor;
	
	IECommerceService eCommerceService = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);

	@Execute
	public void execute(IDIFContext context) throws Exception { 
		
		/**
		 * Initially set response status as bad request
		 */
		DIFResponseStatus responseStatus = DIFResponseStatus.BAD_REQUEST;
		
		try {
			String	callerIP = StringUtils.toStringOrNull( context.getRequest().getClient().getAttribute("ClientRemoteAddress") );
			
			DIFLogger.getLogger().debug("[Ifthenpay gateway] Payment received - Start Process LOG...");
			DIFLogger.getLogger().debug("   - reference      = [" + this.referencia + "]");
			// A non-empty key is masked as "***"; only an empty or null key is printed as it is.
			DIFLogger.getLogger().debug("   - token               = [" + (StringUtils.isNotEmpty(this.chave) ? "***" : this.chave) + "]");
			DIFLogger.getLogger().debug("   - amount              = [" + this.valor + "]");
			DIFLogger.getLogger().debug("   - entity          = [" + this.entidade + "]");
			DIFLogger.getLogger().debug("   - transactionDate     = [" + this.datahorapag + "]");
			DIFLogger.getLogger().debug("   - callerIP            = [" + callerIP + "]");
			DIFLogger.getLogger().debug("");
			
			/**
			 * Payload to be sent to the events associated to this service
			 */
			Map<String, String> payLoad = new HashMap<>();
			// Keys are the request parameter names plus callerIP, and the published event carries
			// this whole map, including the key.
			payLoad.put("referencia", referencia);
			payLoad.put("chave", chave);
			payLoad.put("valor", valor);
			payLoad.put("entidade", entidade);
			payLoad.put("datahorapag", datahorapag);
			payLoad.put("callerIP", callerIP);
			
			DIFIoCRegistry.getRegistry().getImplementations(IECommerceBusiness.class);
			
			/**
			 * Check anti phishing key
			 */
			if ( StringUtils.isNotEmpty( chave ) && !StringUtils.equals( chave, IfthenpayConfigurations.getInstance(null).getAntiPhishingKey() ) ) {
				
				// Only a non-empty key that differs from the configured one reaches this branch.
				// An empty key skips it and is refused by the completeness check below with
				// BAD_REQUEST instead.
				responseStatus = DIFResponseStatus.UNAUTHORIZED;
				String errorMessage = "Unauthorized access to this service detected. The IP[" + callerIP + "] will be registered for further analisys...";
				errorLogManager.logError(IfthenpayCallback.class.getSimpleName(), "ValidateCaller", errorMessage);
				// The exception is caught at the end of execute, so UNAUTHORIZED remains the final
				// status.
				throw new Exception(errorMessage);
				
			}
			
			/**
			 * Check if we have all information needed for this service to be processed
			 */
			if( StringUtils.isEmpty(chave)
				|| StringUtils.isEmpty(datahorapag)
				|| StringUtils.isEmpty(entidade)
				|| StringUtils.isEmpty(referencia)
				|| StringUtils.isEmpty(valor) ) {
				
				responseStatus = DIFResponseStatus.BAD_REQUEST;
				/**
				 * The anti phishing key is kept out of the logged payload
				 */
				Map<String, String> loggedPayLoad = new HashMap<>(payLoad);
				loggedPayLoad.remove("chave");
				String errorMessage = "This service doesn't have all the require information to process..." + loggedPayLoad;
				errorLogManager.logError(IfthenpayCallback.class.getSimpleName(), "ValidateRequest", errorMessage);
				throw new Exception(errorMessage);
				
			}
			
			// The publisher is found by the simple name of ECommercePublisherImpl, the same id
			// IfthenpayISApplication uses when it subscribes.
			IEventPublisher publisher = DIFIoCRegistry.getRegistry().getImplementation(IEventPublisher.class, ECommercePublisherImpl.class.getSimpleName());
			// The reference and the full payload are passed along with the event category.
			boolean result = publisher.publishEvent(ECommerceEventsCategory.IF_THEN_PAY_REF_MB_RECEIVED.getRepositoryRepresentation(), referencia, null ,true, payLoad, 1L);
			
			/**
			 * At this point the event was registered and it is ready to be processed by the subscriber for this event
			 */
			if(result) {
				// A false result leaves the status at BAD_REQUEST.
				responseStatus = DIFResponseStatus.SUCCESS;
			}
			
		} catch (Exception e) {
			// Only SUCCESS is reset. An UNAUTHORIZED or BAD_REQUEST set before a throw is kept as
			// the reason for the failure.
			if(DIFResponseStatus.SUCCESS.equals(responseStatus)){
				responseStatus = DIFResponseStatus.BAD_REQUEST;
			}
			// Failures are logged at info level and are not rethrown.
			DIFLogger.getLogger().info(e);
		}
		
		context.setResponseStatus(responseStatus);
		
	}
	
}
