/*
 * Holds the string ids under which IECommerce implementations are registered.
 * DIFIoCRegistry.getImplementation takes one of these ids to pick a processor, as the DorleVio
 * callback stage does.
 */
package pt.bratevex.dif.ecommerce;

public class ECommerceImplementations {

	public static final String ECOMMERCE_IFTHENPAY = "ECOMMERCE_IFTHENPAY";
	public static final String ECOMMERCE_MBWAY = "ECOMMERCE_MBWAY";
	public static final String ECOMMERCE_PAYPAL = "ECOMMERCE_PAYPAL";
	public static final String ECOMMERCE_REDUNICRE = "ECOMMERCE_REDUNICRE";
	public static final String ECOMMERCE_REFMB_IMPORT = "ECOMMERCE_REFMB_IMPORT";
	public static final String ECOMMERCE_SIBSOPP = "ECOMMERCE_SIBSOPP";
	public static final String ECOMMERCE_SIBSOPP_REFMB_REALTIME = "ECOMMERCE_SIBSOPP_REFMB_REALTIME";
	/**
	 * The value differs from the constant name because it has no underscore between TPA and
	 * VIRTUAL, so lookups must use the constant rather than a string built from the name.
	 */
	public static final String ECOMMERCE_TPA_VIRTUAL = "ECOMMERCE_TPAVIRTUAL";
	
	@Deprecated
	public static final String ECOMMERCE_DORLEVIO = "ECOMMERCE_DORLEVIO";

}
