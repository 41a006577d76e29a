/*
 * Stand-in for the DIF framework's OnAJAX annotation: declares a method that serves a named AJAX
 * request of the stage; what it returns is the JSON answer.
 */
package pt.bratevex.dif.dem.annotations.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the method that serves the named AJAX request
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnAJAX {

	/**
	 * The AJAX event's name
	 */
	String value();
}
