/*
 * Stand-in for the DIF dataset contract.
 */
package pt.bratevex.dif.model.dataset;

import org.hibernate.Session;

/**
 * Reads and writes the records of an entity
 */
public interface IDataSet<T> {

	/**
	 * A new query on the entity
	 */
	Query<T> query();

	/**
	 * The record with the primary key, or null
	 */
	T get(String id) throws DataSetException;

	/**
	 * Stores a new record
	 */
	T insert(T record) throws DataSetException;

	/**
	 * Stores the changes of a record
	 */
	T update(T record) throws DataSetException;

	/**
	 * The session the dataset works in
	 */
	Session getSession();
}
