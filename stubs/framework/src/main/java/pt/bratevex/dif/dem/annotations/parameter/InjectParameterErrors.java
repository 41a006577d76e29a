/*
 * Stand-in for the DIF framework's InjectParameterErrors annotation: marks the field that gets the
 * stage's ParameterErrors.
 */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field the stage's parameter errors are injected into
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParameterErrors {
}
