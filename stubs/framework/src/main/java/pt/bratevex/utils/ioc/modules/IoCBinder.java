/*
 * Stand-in for the DIF IoC binder: collects the bindings the modules declare.
 */
package pt.bratevex.utils.ioc.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the bindings of the IoC modules, in the order they are declared
 */
public class IoCBinder {

	/**
	 * One binding of an interface to an implementation, with an optional ID
	 */
	public static class Binding {

		private final Class<?> type;
		private final Class<?> implementation;
		private String id;
		private boolean singleton;

		Binding(Class<?> type, Class<?> implementation) {
			this.type = type;
			this.implementation = implementation;
		}

		public Binding withId(String id) {
			this.id = id;
			return this;
		}

		public Binding asSingleton() {
			this.singleton = true;
			return this;
		}

		public Class<?> getType() {
			return type;
		}

		public Class<?> getImplementation() {
			return implementation;
		}

		public String getId() {
			return id;
		}

		public boolean isSingleton() {
			return singleton;
		}
	}

	private final List<Binding> bindings = new ArrayList<Binding>();

	public <T> Binding bind(Class<T> type, Class<? extends T> implementation) {
		Binding binding = new Binding(type, implementation);
		bindings.add(binding);
		return binding;
	}

	public List<Binding> getBindings() {
		return bindings;
	}
}
