/*
 * Stand-in for the DIF framework's AccessControl annotation: restricts a service to the users of
 * the given groups.
 */
package pt.bratevex.dif.dem.annotations.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Restricts access to the signed in users of groups
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AccessControl {

	/**
	 * The comma separated groups allowed; empty for any signed in user
	 */
	String groups() default "";
}
