/*
 * Stand-in for the DIF Hibernate DAO contract.
 */
package pt.bratevex.dif.model.hibernate;

import org.hibernate.Session;

/**
 * A DAO over a Hibernate session
 */
public interface IHibernateDAO<T> {

	/**
	 * The thread's current session of the DAO's session factory
	 */
	Session getSession();
}
