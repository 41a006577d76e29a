/*
 * Stand-in for the DIF framework's View annotation: names the view (JSP) a stage renders.
 */
package pt.bratevex.dif.dem.annotations.stage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the stage's view
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface View {

	/**
	 * The view's path (as "internal/admin/ECommerceExplorer.jsp")
	 */
	String target();
}
