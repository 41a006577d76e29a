/*
 * Wires the eCommerce module into the IoC container. Each payment processor is bound to the shared
 * IECommerce interface under its own string id. Entity, flow and rules registrators are bound to
 * their framework interfaces. A sanity check suite, an event publisher and an event subscriber are
 * bound the same way. The ids are the keys other code uses to pick one implementation, and the id
 * calls are chained off each bind call.
 */
package pt.bratevex.dif.ecommerce.ioc;

import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.entities.sanitycheck.tests.CheckECommerce;
import pt.bratevex.dif.ecommerce.events.publishers.ECommercePublisherImpl;
import pt.bratevex.dif.ecommerce.events.subscribers.IfThenPaySubscriber;
import pt.bratevex.dif.ecommerce.impl.spg.card.ECommerceSPG2CreditCardImpl;
import pt.bratevex.dif.ecommerce.impl.spg.mbway.ECommerceSPG2MBWAYImpl;
import pt.bratevex.dif.ecommerce.impl.spg.refmb.ECommerceSPG2RefMBRealTimeImpl;
import pt.bratevex.dif.ecommerce.mbway.ECommerceMBWAYImpl;
import pt.bratevex.dif.ecommerce.paypal.ECommercePayPalImpl;
import pt.bratevex.dif.ecommerce.redunicre.ECommerceRedunicreImpl;
import pt.bratevex.dif.ecommerce.refmb.ifthenpay.ECommerceIfthenpayImpl;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.ECommerceREFMBImportImpl;
import pt.bratevex.dif.ecommerce.refmb.sibsrealtime.ECommerceSIBSOPPRefMBRealTimeImpl;
import pt.bratevex.dif.ecommerce.sibsopp.ECommerceSIBSOPPImpl;
import pt.bratevex.dif.ecommerce.tpavirtual.ECommerceTPAVirtualImpl;
import pt.bratevex.dif.ecommerce.dorlevio.ECommerceDorleVioImpl;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.rules.registration.IFlowRegistrator;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;
import pt.bratevex.dif.sanitycheck.ISanityCheckTestSuite;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class ECommerceModule implements IIoCModule {

	public void configure(IoCBinder binder) {
		// All of these processor bindings share the IECommerce interface, so the withId string is
		// the only thing that tells them apart. Each is a singleton, so every lookup of an id
		// returns the same instance.
		binder.bind(IECommerce.class, 				ECommerceRedunicreImpl.class		).withId("ECOMMERCE_REDUNICRE").asSingleton();
		binder.bind(IECommerce.class, 				ECommercePayPalImpl.class			).withId("ECOMMERCE_PAYPAL").asSingleton();
		binder.bind(IECommerce.class, 				ECommerceREFMBImportImpl.class		).withId("ECOMMERCE_REFMB_IMPORT").asSingleton();		
		binder.bind(IECommerce.class, 				ECommerceIfthenpayImpl.class		).withId("ECOMMERCE_IFTHENPAY").asSingleton();
		binder.bind(IECommerce.class, 				ECommerceTPAVirtualImpl.class		).withId("ECOMMERCE_TPAVIRTUAL").asSingleton();
		binder.bind(IECommerce.class, 				ECommerceDorleVioImpl.class			).withId("ECOMMERCE_DORLEVIO").asSingleton();
		// Despite the ID, this registrator registers all three entity packages, not only the
		// DorleVio ones.
		binder.bind(IEntityRegistration.class,      EntityRegistrator.class				).withId("DIFDorleVioEntities").asSingleton();
		// The flow and rules registrators are bound without asSingleton, unlike the processors
		// above. Their only job is to hand one class to the rules ClassesRegistry.
		binder.bind(IFlowRegistrator.class, 		PaymentFlowRegistrator.class    	).withId("PaymentFlows");
		binder.bind(IRulesRegistrator.class, 		PaymentRulesRegistrator.class		).withId("PaymentRules");
		// Processor bindings carry on after the registrators; where a binding sits in this method
		// does not change its id.
		binder.bind(IECommerce.class, 				ECommerceMBWAYImpl.class			).withId("ECOMMERCE_MBWAY").asSingleton();
		binder.bind(IECommerce.class,               ECommerceSIBSOPPImpl.class          ).withId("ECOMMERCE_SIBSOPP").asSingleton();
		binder.bind(IECommerce.class,               ECommerceSIBSOPPRefMBRealTimeImpl.class          ).withId("ECOMMERCE_SIBSOPP_REFMB_REALTIME").asSingleton();
		binder.bind(IECommerce.class,               ECommerceSPG2MBWAYImpl.class        ).withId("ECOMMERCE_SPG2_MBWAY").asSingleton();
		binder.bind(IECommerce.class,               ECommerceSPG2RefMBRealTimeImpl.class).withId("ECOMMERCE_SPG2_REFMB").asSingleton();
		binder.bind(IECommerce.class,               ECommerceSPG2CreditCardImpl.class   ).withId("ECOMMERCE_SPG2_CREDIT_CARD").asSingleton();
		// The sanity check suite is also bound without asSingleton.
		binder.bind(ISanityCheckTestSuite.class,    CheckECommerce.class               	).withId("CheckECommerce");
		// The publisher's id comes from the class simple name, so renaming ECommercePublisherImpl
		// changes the id that lookups must use. Here asSingleton is called before withId, the
		// reverse of the other bindings.
		binder.bind(IEventPublisher.class, 			ECommercePublisherImpl.class		).asSingleton().withId(ECommercePublisherImpl.class.getSimpleName());

		// The subscriber's id is also taken from its class simple name, and it is not bound as a
		// singleton.
		binder.bind(IEventSubscriber.class, 		IfThenPaySubscriber.class			).withId(IfThenPaySubscriber.class.getSimpleName());
		
	}
}
