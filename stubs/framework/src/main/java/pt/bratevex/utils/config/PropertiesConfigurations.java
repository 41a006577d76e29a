/*
 * Stand-in for the DIF settings reader: reads the settings from the class path resource
 * "dif-settings.properties", where each key is "<ConfigID>/<SectionID>/<property>". A system
 * property of the same key replaces a setting.
 */
package pt.bratevex.utils.config;

import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Properties;

import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

/**
 * Fills each property that has a getter and a setter from the settings, or from the getter's
 * ConfigDefault when the settings have no value. ConfigIgnore getters are left out.
 */
public class PropertiesConfigurations implements IConfigurations {

	private static Properties settings;

	/**
	 * The settings, loaded once
	 */
	public static synchronized Properties getSettings() {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = PropertiesConfigurations.class.getClassLoader().getResourceAsStream("dif-settings.properties")) {
				if (in != null)
					settings.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Settings could not be read: " + e.getMessage(), e);
			}
			settings.putAll(System.getProperties());
		}
		return settings;
	}

	@Override
	public <T> T readConfiguration(Class<T> clazz) throws ConfigurationException {
		ConfigID configID = clazz.getAnnotation(ConfigID.class);
		ConfigSectionID sectionID = clazz.getAnnotation(ConfigSectionID.class);

		if (configID == null || sectionID == null)
			throw new ConfigurationException(clazz.getName() + " has no ConfigID and ConfigSectionID");

		return readConfiguration(configID.value(), sectionID.value(), clazz);
	}

	@Override
	public <T> T readConfiguration(String configID, String sectionID, Class<T> clazz) throws ConfigurationException {
		try {
			T configuration = clazz.getDeclaredConstructor().newInstance();

			for (Method getter: clazz.getMethods()) {
				String name = getter.getName();

				if (!name.startsWith("get") || name.length() == 3 || getter.getParameterCount() != 0
						|| getter.isAnnotationPresent(ConfigIgnore.class) || getter.getDeclaringClass() == Object.class)
					continue;

				Method setter;
				try {
					setter = clazz.getMethod("set" + name.substring(3), getter.getReturnType());
				} catch (NoSuchMethodException e) {
					continue;
				}
				String property = Introspector.decapitalize(name.substring(3));
				String value = getSettings().getProperty(configID + "/" + sectionID + "/" + property);

				if (value == null && getter.isAnnotationPresent(ConfigDefault.class))
					value = getter.getAnnotation(ConfigDefault.class).value();
				if (value != null)
					setter.invoke(configuration, convert(value.trim(), getter.getReturnType()));
			}
			return configuration;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * Turns the setting's text into the property's type
	 */
	private static Object convert(String value, Class<?> type) {
		if (type == String.class)
			return value;
		if (value.isEmpty())
			return null;
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(value);
		if (type == Long.class || type == long.class)
			return Long.valueOf(value);
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(value);
		if (type == BigDecimal.class)
			return new BigDecimal(value);
		if (type == Double.class || type == double.class)
			return Double.valueOf(value);
		throw new IllegalArgumentException("Settings of type " + type.getName() + " are not read");
	}
}
