/*
 * Stand-in for the DIF IoC registry, on Guice. It is built once from every IIoCModule that
 * java.util.ServiceLoader finds on the class path.
 */
package pt.bratevex.dif.ioc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.binder.ScopedBindingBuilder;
import com.google.inject.name.Names;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * Gives the implementations bound to an interface, by ID or all of them in binding order
 */
public class DIFIoCRegistry {

	private static DIFIoCRegistry registry;

	private final List<IoCBinder.Binding> bindings;
	private final Injector injector;

	private DIFIoCRegistry(List<IoCBinder.Binding> bindings) {
		this.bindings = bindings;
		this.injector = Guice.createInjector(new AbstractModule() {

			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			protected void configure() {
				for (IoCBinder.Binding binding: bindings) {
					ScopedBindingBuilder builder = binding.getId() == null ? bind((Class) binding.getType()).to(binding.getImplementation())
							: bind((Class) binding.getType()).annotatedWith(Names.named(binding.getId())).to(binding.getImplementation());
					if (binding.isSingleton())
						builder.in(Singleton.class);
				}
			}
		});
	}

	/**
	 * The registry, built on first use from the IIoCModules on the class path
	 */
	public static synchronized DIFIoCRegistry getRegistry() {
		if (registry == null) {
			IoCBinder binder = new IoCBinder();

			for (IIoCModule module: ServiceLoader.load(IIoCModule.class))
				module.configure(binder);
			registry = new DIFIoCRegistry(binder.getBindings());
		}
		return registry;
	}

	private Key<?> key(IoCBinder.Binding binding) {
		return binding.getId() == null ? Key.get(binding.getType()) : Key.get(binding.getType(), Names.named(binding.getId()));
	}

	/**
	 * The implementation bound without ID, else the first one bound to the interface
	 */
	@SuppressWarnings("unchecked")
	public <T> T getImplementation(Class<T> type) {
		IoCBinder.Binding first = null;

		for (IoCBinder.Binding binding: bindings) {
			if (binding.getType() != type)
				continue;
			if (binding.getId() == null) {
				first = binding;
				break;
			}
			if (first == null)
				first = binding;
		}
		return first == null ? null : (T) injector.getInstance(key(first));
	}

	/**
	 * The implementation bound to the interface with the ID, or null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getImplementation(Class<T> type, String id) {
		for (IoCBinder.Binding binding: bindings)
			if (binding.getType() == type && id != null && id.equals(binding.getId()))
				return (T) injector.getInstance(key(binding));
		return null;
	}

	/**
	 * Every implementation bound to the interface, in binding order
	 */
	public <T> List<T> getImplementations(Class<T> type) {
		return new ArrayList<T>(getImplementationsMap(type).values());
	}

	/**
	 * Every implementation bound to the interface, by ID (the class name for bindings without ID)
	 */
	@SuppressWarnings("unchecked")
	public <T> Map<String, T> getImplementationsMap(Class<T> type) {
		Map<String, T> result = new LinkedHashMap<String, T>();

		for (IoCBinder.Binding binding: bindings)
			if (binding.getType() == type)
				result.put(binding.getId() == null ? binding.getImplementation().getName() : binding.getId(), (T) injector.getInstance(key(binding)));
		return result;
	}

	/**
	 * Injects the @Inject members of an object the registry did not create
	 */
	public void injectMembers(Object instance) {
		injector.injectMembers(instance);
	}
}
