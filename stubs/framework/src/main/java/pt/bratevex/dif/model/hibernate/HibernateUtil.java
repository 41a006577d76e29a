/*
 * Stand-in for the DIF Hibernate utility: builds one session factory per name from the class path
 * resource "<name>.cfg.xml", with the connection read from the settings ("db.url", "db.user",
 * "db.password"), and sessions bound to the thread.
 */
package pt.bratevex.dif.model.hibernate;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * Gives the session factories and turns their exceptions into messages
 */
public class HibernateUtil {

	private static final Map<String, SessionFactory> sessionFactories = new HashMap<String, SessionFactory>();

	/**
	 * The session factory of the name, built on first use
	 */
	public static synchronized SessionFactory getSessionFactory(String name) {
		SessionFactory sessionFactory = sessionFactories.get(name);

		if (sessionFactory == null) {
			Properties settings = PropertiesConfigurations.getSettings();
			Configuration configuration = new Configuration().configure(name + ".cfg.xml");

			configuration.setProperty("hibernate.connection.url", settings.getProperty("db.url"));
			configuration.setProperty("hibernate.connection.username", settings.getProperty("db.user"));
			configuration.setProperty("hibernate.connection.password", settings.getProperty("db.password", ""));
			configuration.setProperty("hibernate.current_session_context_class", "thread");
			sessionFactory = configuration.buildSessionFactory();
			sessionFactories.put(name, sessionFactory);
		}
		return sessionFactory;
	}

	/**
	 * The exception that explains the failure: the deepest cause
	 */
	public static Throwable getMessage(Throwable exception, String language) {
		Throwable cause = exception;

		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		return cause;
	}
}
