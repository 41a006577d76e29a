/*
 * Stand-in for the DIF framework's OnAJAXSubmit annotation: declares a method run when the named
 * form is submitted by AJAX.
 */
package pt.bratevex.dif.dem.annotations.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the method run when the named form is submitted by AJAX
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnAJAXSubmit {

	/**
	 * The form's ID
	 */
	String value();
}
