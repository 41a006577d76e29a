/*
 * Registers the Ifthenpay integration application. At start-up it looks up the e-commerce
 * publisher and the IfThenPay subscriber by their class simple names and subscribes the subscriber
 * to IF_THEN_PAY_REF_MB_RECEIVED, the category that IfthenpayCallback publishes.
 */
package pt.bratevex.dif.ecommerce.entities.Ifthenpay;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.ecommerce.events.publishers.ECommerceEventsCategory;
import pt.bratevex.dif.ecommerce.events.publishers.ECommercePublisherImpl;
import pt.bratevex.dif.ecommerce.events.subscribers.IfThenPaySubscriber;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.exceptions.EventSubscriptionExistsException;
import pt.bratevex.dif.events.impl.EventsManager;

@ApplicationDefinition(id = "ifthenpayis", name = "Ifthenpay Integration Services", provider = "dif")
public class IfthenpayISApplication {
	
	@Init
	public void init() throws EventException {
		
		IEventPublisher publisher = EventsManager.getInstance().getPublisherByID(ECommercePublisherImpl.class.getSimpleName());
		IEventSubscriber subscriber = EventsManager.getInstance().getSubscriberByID(IfThenPaySubscriber.class.getSimpleName());
		
		try {
			
			// An existing subscription is ignored, so running init again does no harm. Any other
			// EventException propagates out of init.
			EventsManager.getInstance().subscribeEvent(publisher, ECommerceEventsCategory.IF_THEN_PAY_REF_MB_RECEIVED.getRepositoryRepresentation(), subscriber);
		} catch (EventSubscriptionExistsException e) {
		}

	}
	
}
