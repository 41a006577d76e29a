/*
 * Stand-in for the DIF framework's Named annotation: gives a method parameter the name under which
 * rules and flows receive it.
 */
package pt.bratevex.utils.inspection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name of a method parameter, read at run time
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Named {

	/** The parameter name */
	String value();
}
