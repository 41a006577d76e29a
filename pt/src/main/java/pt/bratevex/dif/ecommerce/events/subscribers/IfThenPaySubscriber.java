/*
 * Handles an IfThenPay payment event by turning its payload into a payment run through the DIF
 * e-commerce API. internalProcessEvent uses the first registered business implementation to build
 * the business id and payment request, and the IfThenPay e-commerce implementation to init and
 * then process the web payment. Before that, an optional time window lets a repeat notification
 * for a payment already in status P count as success without reprocessing. The EventResult state
 * starts as FAILED and becomes SUCCESS only on those two outcomes, with messages accumulated along
 * the way.
 */
package pt.bratevex.dif.ecommerce.events.subscribers;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.ecommerce.ECommerceImplementations;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenPayPaymentResponse;
import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenpayConfigurations;
import pt.bratevex.dif.events.impl.subscriber.AbstractEventSubscriber;
import pt.bratevex.dif.events.model.EventResult;
import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.model.rules.PaymentRules;

public class IfThenPaySubscriber extends AbstractEventSubscriber {

	@Override
	public String getConfigurationStageID() {

		return null;
	}

	@Override
	public String getDescription() {

		return "ECommerce IfThenPay";
	}

	@Override
	protected EventResult internalProcessEvent(Event event, EventSubscription subscription) throws Exception {

		EventResult result = new EventResult();
		String resultMessage = "";
		EventState resultEventState = EventState.FAILED;

		try {

			// entidade and referencia form the business id, valor the amount, chave the token and
			// datahorapag the transaction date.
			String referencia 	= getPropertyByEventPayLoad(event, "referencia");
			String chave 		= getPropertyByEventPayLoad(event, "chave");
			String valor 		= getPropertyByEventPayLoad(event, "valor");
			String entidade 	= getPropertyByEventPayLoad(event, "entidade");
			String datahorapag 	= getPropertyByEventPayLoad(event, "datahorapag");

			List<IECommerceBusiness> list = DIFIoCRegistry.getRegistry().getImplementations(IECommerceBusiness.class);
			IECommerce<IfthenPayPaymentResponse> impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, ECommerceImplementations.ECOMMERCE_IFTHENPAY);

			// Add cancel option in case there is no IoC PAYMENT RULE implementation
			if (!list.isEmpty()) {

				// Only the first business implementation is used, both here and later for the new
				// payment request.
				IECommerceBusiness business = list.get(0);
				if (business != null) {

					// The raw id joins entity and reference with a dash, e.g. entity 11111 and
					// reference 123456789 give "11111-123456789" before encoding.
					String businessId = business.encodeBusinessId(entidade + "-" + referencia, impl);
					List<EcommercePayments> payments = PaymentRules.getInstance().getPaymentRecordsForBusinessId(businessId);

					Boolean processed = false;

					// First Option: if has the "TimeToPreventTheSamePaymentToBeProcessedAgain" configured and it's different from Zero
					if (IfthenpayConfigurations.getInstance(null).getTimeToPreventTheSamePaymentToBeProcessedAgain() != null
							&& !IfthenpayConfigurations.getInstance(null).getTimeToPreventTheSamePaymentToBeProcessedAgain().equals(0L)) {

						// First find if there is a payment with status P and the same value
						for (EcommercePayments payment : payments) {
							// A comma decimal separator is accepted, so "12,50" becomes 12.50, and
							// compareTo ignores scale, so a stored 12.5 matches.
							if (payment != null && payment.getPaymentValue().compareTo(new BigDecimal(valor.replace(',', '.'))) == 0 && payment.getStatus().equals(PaymentStatus.P.name())) {

								// If so, compare the timestamp between the processed date of the database and the event date
								long dateProcessedInMilliseconds = payment.getDateProcessed().getTime();
								long eventDateInMilliseconds = event.getEventDate().getTime();

								// Both dates are in milliseconds, so the configured window is too;
								// an event dated before the processed date gives a negative
								// difference, which also falls within the window.
								long diffTime = eventDateInMilliseconds - dateProcessedInMilliseconds;

								// Example: a window of 60000 with the event 30000 ms after the
								// processed date gives 30000, within the window, so no new payment
								// is made.
								if (diffTime <= IfthenpayConfigurations.getInstance(null).getTimeToPreventTheSamePaymentToBeProcessedAgain()){
									// If so, it means that the payment was already processed by DIF, and the 'success' flag
									// will be returned (to prevent Ifthenpay to send another request indefinitely).
									resultEventState = EventState.SUCCESS;
									DIFLogger.getLogger().info("[Ifthenpay] " + "Payment processed was already processed by DIF API in a previous call");
									resultMessage = resultMessage + "[Ifthenpay] Payment processed was already processed by DIF API in a previous call\n";
									processed = true;
									break;
								}
							}
						}
					}

					// TimeToPrevent... not configured or is configured & is greater than zero & it's not greater than the diffTime
					// --> the payment will be processed by DIF
					if (!processed) {
						PaymentRequest paymentRequest = list.get(0).newPaymentRequest();

						IfthenPayPaymentResponse ifthenPayPaymentResponse = new IfthenPayPaymentResponse();

						ifthenPayPaymentResponse.setReference(referencia);
						ifthenPayPaymentResponse.setEntity(entidade);
						ifthenPayPaymentResponse.setToken(chave);
						if(valor != null) {
							valor=valor.replace(',', '.');
						}
						ifthenPayPaymentResponse.setAmount(new BigDecimal(valor));

						// The date must match dd-MM-yyyy HH:mm:ss; anything unparseable falls back
						// to the current time rather than failing the event.
						try {
							DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
							ifthenPayPaymentResponse.setTransactionDate(df.parse(datahorapag));
						} catch (ParseException e) {
							e.printStackTrace();
							ifthenPayPaymentResponse.setTransactionDate(new Date());
						}

						DIFLogger.getLogger().debug("[Ifthenpay gateway] " + "Payment received - End process LOG!");
						resultMessage = resultMessage + "[Ifthenpay gateway] Payment received!\n";

						paymentRequest.setAmount(new BigDecimal(valor));
						Map<String, String> paymentContext = new HashMap<String, String>();
						paymentContext.put("amount", valor);
						paymentContext.put("reference", referencia);
						paymentContext.put("entity", entidade);
						paymentContext.put("transationDate", datahorapag);
						paymentRequest.setPaymentContext(paymentContext);
						// initWebPayment runs first with the business id, and processWebPayment
						// receives the business id from its result together with chave and the
						// built response.
						EcommercePayments paymentResponse = impl.initWebPayment(paymentRequest, businessId);
						paymentResponse = impl.processWebPayment(paymentResponse.getBusinessId(), chave, ifthenPayPaymentResponse);
						
						// Only a returned record in status P counts as success; otherwise its
						// status message, if any, is appended.
						if (paymentResponse != null && paymentResponse.getStatus().equals(PaymentStatus.P.name())) {
							resultEventState = EventState.SUCCESS;
							DIFLogger.getLogger().info("[Ifthenpay] Payment processed by the DIF eCommerce API");
							resultMessage = resultMessage + "Payment processed by the DIF eCommerce API";
						} else {
							resultEventState = EventState.FAILED;
							DIFLogger.getLogger().info("[Ifthenpay] Payment not processed by the DIF eCommerce API in this call");
							resultMessage = resultMessage + "Payment not processed by the DIF eCommerce API in this call \n" +  ((paymentResponse != null) ? paymentResponse.getStatusMessage() : "");
						}
					}
				}
			}else{
				// With no business implementation nothing is imported and the state stays FAILED.
				DIFLogger.getLogger().debug("[Ifthenpay gateway] " + "Payment import canceled!");
				resultMessage = resultMessage + "[Ifthenpay gateway] Payment import canceled!\n";
			}

		} catch (Exception e) {
			// Any exception, such as a malformed valor or a failure inside the e-commerce calls,
			// ends as FAILED while keeping the messages gathered so far.
			resultEventState = EventState.FAILED;
			DIFLogger.getLogger().info(e);
		}

		result.setResultMessage(resultMessage);
		result.setState(resultEventState);

		return result;
	}

}
