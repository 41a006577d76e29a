/*
 * Stand-in for the DIF dataset query, run as a Hibernate criteria.
 */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

/**
 * A query on a dataset: filters, sorts and fields, run in the dataset's session
 */
public class Query<T> {

	private final HibernateDataSet<T> dataSet;
	private final List<Filter> filters = new ArrayList<Filter>();
	private final List<Sort> sorts = new ArrayList<Sort>();
	private final List<String> fields = new ArrayList<String>();

	Query(HibernateDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	public Query<T> addFilter(Filter filter) {
		filters.add(filter);
		return this;
	}

	/**
	 * Names a field the caller reads; the records are loaded whole
	 */
	public Query<T> addField(String field) {
		fields.add(field);
		return this;
	}

	public Query<T> equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	public Query<T> in(String attribute, String commaSeparatedValues) {
		return addFilter(new Filter(attribute, FilterType.IN, commaSeparatedValues));
	}

	public Query<T> sortBy(String attribute, SortMode mode) {
		sorts.add(new Sort(mode, attribute));
		return this;
	}

	public List<String> getFields() {
		return fields;
	}

	private Criteria criteria() throws DataSetException {
		Criteria criteria = dataSet.getSession().createCriteria(dataSet.getEntityClass());

		for (Filter filter: filters)
			criteria.add(dataSet.toCriterion(filter));
		return criteria;
	}

	public Long count() throws DataSetException {
		return dataSet.inTransaction(() -> ((Number) criteria().setProjection(Projections.rowCount()).uniqueResult()).longValue());
	}

	@SuppressWarnings("unchecked")
	public T singleValue() throws DataSetException {
		return dataSet.inTransaction(() -> (T) criteria().uniqueResult());
	}

	public List<T> asList() throws DataSetException {
		return asList(0, 0);
	}

	/**
	 * The records from the first index, at most limit of them (all when limit is 0)
	 */
	@SuppressWarnings("unchecked")
	public List<T> asList(int first, int limit) throws DataSetException {
		return dataSet.inTransaction(() -> {
			Criteria criteria = criteria();

			for (Sort sort: sorts)
				criteria.addOrder(sort.getMode() == SortMode.DESCENDING ? Order.desc(sort.getAttribute()) : Order.asc(sort.getAttribute()));
			if (limit > 0)
				criteria.setFirstResult(first).setMaxResults(limit);
			return (List<T>) criteria.list();
		});
	}
}
