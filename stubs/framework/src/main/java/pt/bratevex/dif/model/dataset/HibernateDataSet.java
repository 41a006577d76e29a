/*
 * Stand-in for the DIF Hibernate dataset: works in the thread's current session of the DAO, joins
 * the transaction the caller opened, else runs each operation in its own transaction.
 */
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.hibernate.IHibernateDAO;

/**
 * A dataset of an entity mapped with Hibernate
 */
public class HibernateDataSet<T> implements IDataSet<T> {

	/**
	 * A unit of work in the dataset's session
	 */
	interface Work<R> {
		R run() throws DataSetException;
	}

	private final Class<T> entityClass;
	private final IHibernateDAO<T> dao;
	private final String pkFieldList;

	public HibernateDataSet(Class<T> entityClass, IHibernateDAO<T> dao, String pkFieldList) {
		this.entityClass = entityClass;
		this.dao = dao;
		this.pkFieldList = pkFieldList;
	}

	Class<T> getEntityClass() {
		return entityClass;
	}

	@Override
	public Session getSession() {
		return dao.getSession();
	}

	@Override
	public Query<T> query() {
		return new Query<T>(this);
	}

	/**
	 * Runs the work in the caller's transaction, or in one of its own that it commits
	 */
	<R> R inTransaction(Work<R> work) throws DataSetException {
		Session session = getSession();
		boolean wasActive = session.getTransaction().isActive();

		if (!wasActive)
			session.beginTransaction();
		try {
			R result = work.run();

			if (!wasActive)
				session.getTransaction().commit();
			return result;
		} catch (RuntimeException | DataSetException e) {
			if (!wasActive && session.getTransaction().isActive())
				session.getTransaction().rollback();
			// A broken constraint goes up as it is, so callers can tell which one
			if (e instanceof org.hibernate.exception.ConstraintViolationException)
				throw (RuntimeException) e;
			throw e instanceof DataSetException ? (DataSetException) e : new DataSetException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(String id) throws DataSetException {
		return inTransaction(() -> (T) getSession().get(entityClass, (java.io.Serializable) toValue(pkFieldList, id)));
	}

	@Override
	public T insert(T record) throws DataSetException {
		return inTransaction(() -> {
			getSession().save(record);
			getSession().flush();
			return record;
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public T update(T record) throws DataSetException {
		return inTransaction(() -> {
			T merged = (T) getSession().merge(record);
			getSession().flush();
			return merged;
		});
	}

	/**
	 * The Hibernate type of an attribute; "a.b" is the attribute b of the entity a refers to
	 */
	private Type getType(String attribute) {
		AbstractEntityPersister persister = (AbstractEntityPersister) getSession().getSessionFactory().getClassMetadata(entityClass);
		String[] path = attribute.split("\\.");

		for (int i = 0; i < path.length; i++) {
			Type type = path[i].equals(persister.getIdentifierPropertyName()) ? persister.getIdentifierType() : persister.getPropertyType(path[i]);

			if (i == path.length - 1)
				return type;
			persister = (AbstractEntityPersister) getSession().getSessionFactory().getClassMetadata(type.getReturnedClass());
		}
		return null;
	}

	/**
	 * Turns a text value into the attribute's type
	 */
	Object toValue(String attribute, String value) throws DataSetException {
		Class<?> type = getType(attribute).getReturnedClass();

		if (value == null || type == String.class)
			return value;
		try {
			if (type == Long.class)
				return Long.valueOf(value.trim());
			if (type == Integer.class)
				return Integer.valueOf(value.trim());
			if (type == BigDecimal.class)
				return new BigDecimal(value.trim());
			if (type == Boolean.class)
				return Boolean.valueOf(value.trim());
			if (Date.class.isAssignableFrom(type))
				return new Timestamp(toDate(value.trim()).getTime());
		} catch (NumberFormatException | ParseException e) {
			throw new DataSetException("The value \"" + value + "\" is not valid for " + attribute);
		}
		throw new DataSetException("The attribute " + attribute + " can not be filtered by text");
	}

	/**
	 * Reads a date written by Timestamp.toString(), Date.toString(), or as yyyy-MM-dd or dd-MM-yyyy
	 */
	private static Date toDate(String value) throws ParseException {
		try {
			return Timestamp.valueOf(value);
		} catch (IllegalArgumentException e) {
			for (String pattern: new String[] {"EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd", "dd-MM-yyyy"}) {
				try {
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
					format.setLenient(false);
					return format.parse(value);
				} catch (ParseException notThisPattern) {
				}
			}
			throw new ParseException(value, 0);
		}
	}

	/**
	 * The column of an attribute of the entity
	 */
	private String getColumn(String attribute) {
		return ((AbstractEntityPersister) getSession().getSessionFactory().getClassMetadata(entityClass)).getPropertyColumnNames(attribute)[0];
	}

	/**
	 * The criterion of a filter
	 */
	Criterion toCriterion(Filter filter) throws DataSetException {
		String attribute = filter.getAttribute();

		switch (filter.getType()) {
			case EQUALS:
				return Restrictions.eq(attribute, toValue(attribute, filter.getValue()));
			case LIKE:
				if (getType(attribute).getReturnedClass() == String.class)
					return Restrictions.like(attribute, filter.getValue(), MatchMode.ANYWHERE);
				// Other types are compared as the text of their column
				return Restrictions.sqlRestriction("{alias}." + getColumn(attribute) + " like ?", "%" + filter.getValue() + "%", StringType.INSTANCE);
			case IN:
				List<Object> values = new ArrayList<Object>();

				for (String value: filter.getValue().split(","))
					values.add(toValue(attribute, value));
				return Restrictions.in(attribute, values);
			case BETWEEN:
				return Restrictions.between(attribute, toValue(attribute, filter.getValue()), toValue(attribute, filter.getValue2()));
			case LESSER_THAN:
				return Restrictions.lt(attribute, toValue(attribute, filter.getValue()));
			case IS_NULL:
				return Restrictions.isNull(attribute);
			default:
				FilterExtendedSQL sqlFilter = (FilterExtendedSQL) filter;
				String sql = sqlFilter.getSql();

				for (int i = 0; i + 1 < sqlFilter.getAliases().length; i += 2)
					sql = sql.replace("{" + sqlFilter.getAliases()[i] + "}", "{alias}." + getColumn(sqlFilter.getAliases()[i + 1]));
				return Restrictions.sqlRestriction(sql);
		}
	}
}
