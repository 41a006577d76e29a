/*
 * Returns the current Hibernate session of a session factory looked up by a static, changeable
 * name.
 */
package pt.bratevex.model;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ECommerceFactory {

    private static String sessionFactoryName = "ECommerce";

    public static Session getSession() {
	return HibernateUtil.getSessionFactory(sessionFactoryName).getCurrentSession();

    }

    /**
     * Affects every later getSession call made through this class.
     */
    public static void setSessionFactoryName(String name) {
	sessionFactoryName = name;
    }
}
