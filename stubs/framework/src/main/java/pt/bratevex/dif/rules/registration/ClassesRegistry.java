/*
 * Stand-in for the DIF rules classes registry: keeps the flow and rule group classes the
 * registrators register.
 */
package pt.bratevex.dif.rules.registration;

import java.util.LinkedHashSet;
import java.util.Set;

public class ClassesRegistry {

	private final Set<Class<?>> classes = new LinkedHashSet<Class<?>>();

	public void addClass(Class<?> clazz) {
		classes.add(clazz);
	}

	public Set<Class<?>> getClasses() {
		return classes;
	}
}
