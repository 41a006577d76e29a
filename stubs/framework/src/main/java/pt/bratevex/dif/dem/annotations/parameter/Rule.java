/*
 * Stand-in for the DIF framework's Rule annotation: declares a rule a parameter's value must follow
 * together with other parameters.
 */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a rule on a parameter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Rule {

	/**
	 * The rule's ID (as "dependent")
	 */
	String ruleId();

	/**
	 * The comma separated IDs of the other parameters the rule involves
	 */
	String parameters() default "";

	/**
	 * The value of this parameter the rule applies to
	 */
	String value() default "";
}
