/*
 * Stand-in for the DIF framework's DispatcherMode annotation: tells whether calls
 * to a stage must be authenticated and authorized.
 */
package pt.bratevex.dif.dem.annotations.stage.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the dispatcher checks calls to a stage
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DispatcherMode {

	/**
	 * Whether the caller must be signed in
	 */
	boolean authenticate() default true;

	/**
	 * Whether the caller must be allowed by the access control
	 */
	boolean authorize() default true;
}
