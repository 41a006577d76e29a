/*
 * Stand-in for the DIF framework's ApplicationDefinition annotation: declares a class as an
 * application.
 */
package pt.bratevex.dif.dem.annotations.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares an application
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApplicationDefinition {

	/**
	 * The application's ID
	 */
	String id();

	/**
	 * The application's name
	 */
	String name();

	/**
	 * Who provides the application
	 */
	String provider();
}
