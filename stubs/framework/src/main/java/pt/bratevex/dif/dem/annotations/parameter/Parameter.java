/*
 * Stand-in for the DIF framework's Parameter annotation: declares a stage field as a parameter
 * filled from the request or the session.
 */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pt.bratevex.dif.dem.objects.parameters.ParameterScope;

/**
 * Declares a stage parameter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

	/**
	 * The ID of the form the parameter belongs to; empty for none
	 */
	String linkToForm() default "";

	/**
	 * The comma separated constraints the value must meet (as "required", "date",
	 * "maxfilesize=1000000"); empty for none
	 */
	String constraints() default "";

	/**
	 * The value taken when none is given; empty for none
	 */
	String defaultValue() default "";

	/**
	 * Where the value is kept between requests
	 */
	ParameterScope scope() default ParameterScope.REQUEST;
}
