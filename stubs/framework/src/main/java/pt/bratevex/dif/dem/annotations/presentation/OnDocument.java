/*
 * Stand-in for the DIF framework's OnDocument annotation: declares a method that serves a named
 * document of the stage.
 */
package pt.bratevex.dif.dem.annotations.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the method that serves the named document
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnDocument {

	/**
	 * The document's name
	 */
	String value();
}
