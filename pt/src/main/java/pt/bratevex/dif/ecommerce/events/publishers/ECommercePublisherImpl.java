/*
 * Publishes e-commerce events: declareCategories registers the IfThenPay category with the shared
 * EventsManager under this publisher. The overrides identify it as application "DIF", with the
 * description "DIF: ECommerce events" built from that, and the ID "ECommercePublisherImpl" taken
 * from the class name.
 */
package pt.bratevex.dif.ecommerce.events.publishers;

import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.events.impl.publisher.AbstractEventPublisher;

public class ECommercePublisherImpl extends AbstractEventPublisher {

	public void declareCategories() {

		EventsManager eventsManager = EventsManager.getInstance();

		// ------------------------------------------------------------------------
		// Declare DIF built in categories
		// ------------------------------------------------------------------------

		eventsManager.declareCategory(this,
				ECommerceEventsCategory.IF_THEN_PAY_REF_MB_RECEIVED.getBusinessCategoryRepresentation());

	}

	@Override
	public String getApplication() {

		return "DIF";
	}

	@Override
	public String getDescription() {

		return getApplication() + ": ECommerce events";
	}

	@Override
	public String getID() {

		return ECommercePublisherImpl.class.getSimpleName();
	}

}
