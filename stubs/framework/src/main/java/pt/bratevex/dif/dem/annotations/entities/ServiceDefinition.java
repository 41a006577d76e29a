/*
 * Stand-in for the DIF framework's ServiceDefinition annotation: declares a class as a service of
 * an application.
 */
package pt.bratevex.dif.dem.annotations.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a service
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceDefinition {

	/**
	 * The service's ID; when empty, the class's simple name
	 */
	String id() default "";

	/**
	 * The service's name
	 */
	String name();

	/**
	 * The ID of the application the service belongs to
	 */
	String application();
}
