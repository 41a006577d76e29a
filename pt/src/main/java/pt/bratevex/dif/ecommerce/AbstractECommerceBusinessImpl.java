package pt.bratevex.dif.ecommerce;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public abstract class AbstractECommerceBusinessImpl implements IECommerceBusiness {
	
	/**
	 * The full identifier of this IECommerceBusiness implementation
	 */
	private String fullIdentifier = null;
	
	/**
	 * The short id of this IECommerceBusiness implementation
	 */
	private String shortIdentifier = null;

	/**
	 * Bind the this implementation of IECommerceBusiness to it's IoC identifier
	 * 
	 * @param binder
	 */
	public static void bindIoC(IoCBinder binder, Class<? extends AbstractECommerceBusinessImpl> impleClass) {
		binder.bind(IECommerceBusiness.class, impleClass).withId(impleClass.getAnnotation(ECommerceBusinessDefinition.class).fullId());
	}
	
	public static <T extends AbstractECommerceBusinessImpl> T getInstance(Class<T> clazz){
	    return (T) DIFIoCRegistry.getRegistry().getImplementation( IECommerceBusiness.class , clazz.getAnnotation(ECommerceBusinessDefinition.class).fullId() );
	}
	
	/**
	 * Decodes the payment record business ID, returning the part after the first separator
	 * 
	 * @param paymentRecord
	 */
	public String decode(EcommercePayments paymentRecord){
		return paymentRecord.getBusinessId().split(AbstractECommerce.UNIQUE_ID_SEPARATOR)[1];
	}
	
	/**
	 * Encode business record DIF business ID to send to the ecommerce processor.
	 * 
	 * @param partialBusinessID
	 * @param eCommerceImplementation
	 */
	public String encodeBusinessId(String partialBusinessID, IECommerce<?> eCommerceImplementation){
		return encodeBusinessId(partialBusinessID,eCommerceImplementation.getShortIdentifier());
	}
	
	/**
	 * Encode business record DIF business ID to send to the ecommerce processor.
	 * 
	 * @param partialBusinessID
	 * @param eCommerceImplementationID
	 */
	public String encodeBusinessId(String partialBusinessID, String eCommerceImplementationID){
		return eCommerceImplementationID+":"+getShortIdentifier()+AbstractECommerce.UNIQUE_ID_SEPARATOR+partialBusinessID;
	}
	
	/**
	 * Get the full identifier of the IECommerceBusiness implementation 
	 */
	public String getFullIdentifier() {

		if (fullIdentifier == null) {
			initializeIdentifiersFromAnnotation();
		}

		return fullIdentifier;
	}
	
	/**
	 * Get the short identifier of the IECommerceBusiness implementation
	 */
	public String getShortIdentifier() {

		if (shortIdentifier == null) {
			initializeIdentifiersFromAnnotation();
		}

		return shortIdentifier;
	}
	
	/**
	 * Initialize the class shortIdentifier and fullIdentifier attributes
	 */
	private void initializeIdentifiersFromAnnotation() {
		ECommerceBusinessDefinition def = this.getClass().getAnnotation(ECommerceBusinessDefinition.class);
		
		shortIdentifier = def.shortId();
		fullIdentifier = def.fullId();
		
	}
	
	public PaymentRequest newPaymentRequest(IDIFContext context){
		PaymentRequest paymentRequest = new PaymentRequest(context);
		paymentRequest.setCreator(getFullIdentifier());
		return paymentRequest;
	}

}
