/*
 * Stand-in for the DIF framework's DIFRepositoryFactory: gives the Hibernate session of the DIF
 * repository, which here is the ECommerce database.
 */
package pt.bratevex.dif.dem.managers.impl.model;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

/**
 * Gives the repository's session
 */
public class DIFRepositoryFactory {

	/**
	 * @return the session of the repository bound to the current thread
	 */
	public static Session getSession() {
		return HibernateUtil.getSessionFactory("ECommerce").getCurrentSession();
	}
}
