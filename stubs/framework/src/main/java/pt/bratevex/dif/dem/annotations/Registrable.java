/*
 * Stand-in for the DIF framework's Registrable annotation: marks an application as registered, so
 * the loaded application reports it (IApplication.isRegistered()).
 */
package pt.bratevex.dif.dem.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an application as registered
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Registrable {
}
