/*
 * Stand-in for the DIF framework's StageDefinition annotation: declares a class as a stage of a
 * service.
 */
package pt.bratevex.dif.dem.annotations.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a stage
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StageDefinition {

	/**
	 * The stage's ID; when empty, the class's simple name
	 */
	String id() default "";

	/**
	 * The stage's name
	 */
	String name();

	/**
	 * The ID of the service the stage belongs to
	 */
	String service();
}
