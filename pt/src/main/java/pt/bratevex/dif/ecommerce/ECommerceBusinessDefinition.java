package pt.bratevex.dif.ecommerce;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies an IECommerceBusiness implementation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ECommerceBusinessDefinition {

	/**
	 * The full identifier, also its IoC ID and the creator of its payments
	 */
	String fullId();

	/**
	 * The short identifier, used in the business IDs sent to the processors
	 */
	String shortId();
}
