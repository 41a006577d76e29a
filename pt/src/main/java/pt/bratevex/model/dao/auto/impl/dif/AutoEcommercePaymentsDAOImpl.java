/*
 * Persistence operations on payment records. Most are thin wrappers over Hibernate's persist,
 * saveOrUpdate, lock, merge, delete and get, plus equality lookups on most fields that share one
 * private criteria helper. Each database method fetches the session from ECommerceFactory on every
 * call. The entity's Fields enum supplies the property names used in every query.
 */
package pt.bratevex.model.dao.auto.impl.dif;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.model.ECommerceFactory;
import pt.bratevex.model.dao.auto.dif.IAutoEcommercePaymentsDAO;
import pt.bratevex.model.data.dif.EcommercePayments;

/**
 * Hibernate DAO for EcommercePayments, working in the thread's current session of the ECommerce
 * session factory. The caller opens the transaction.
 */
public class AutoEcommercePaymentsDAOImpl implements IAutoEcommercePaymentsDAO {

	public Session getSession() {
		return ECommerceFactory.getSession();
	}

	public IDataSet<EcommercePayments> getEcommercePaymentsDataSet() {
		// A new dataset on each call, handed this DAO and the key field list, which is "id".
		return new HibernateDataSet<EcommercePayments>(EcommercePayments.class, this, EcommercePayments.getPKFieldListAsString());
	}

	public void persist(EcommercePayments transientInstance) {
		// persist makes a transient instance managed; its id is filled from the identity column
		// when Hibernate inserts the row.
		getSession().persist(transientInstance);
	}

	public void attachDirty(EcommercePayments instance) {
		// saveOrUpdate inserts an instance without an id and updates one that has an id, attaching
		// it to the session.
		getSession().saveOrUpdate(instance);
	}

	@SuppressWarnings("deprecation")
	public void attachClean(EcommercePayments instance) {
		// Reattaches a detached instance with LockMode.NONE: no lock or version check runs and its
		// state is taken as unchanged.
		getSession().lock(instance, org.hibernate.LockMode.NONE);
	}

	public void delete(EcommercePayments persistentInstance) {
		getSession().delete(persistentInstance);
	}

	public EcommercePayments merge(EcommercePayments detachedInstance) {
		// Copies the detached state onto the session's managed instance; carry on with the
		// returned object, not the argument.
		return (EcommercePayments) getSession().merge(detachedInstance);
	}

	public EcommercePayments findById(java.lang.Long id) {
		// Returns null when no row has this id.
		return (EcommercePayments) getSession().get(EcommercePayments.class, id);
	}

	@SuppressWarnings("unchecked")
	public List<EcommercePayments> findAll() {
		return getSession().createCriteria(EcommercePayments.class).list();
	}

	/**
	 * The records whose field, as text, contains the value
	 */
	@SuppressWarnings("unchecked")
	public List<EcommercePayments> findByFieldParcial(EcommercePayments.Fields field, String value) {
		// The property name from Fields is written into the HQL text and str() turns it into text.
		// The value is bound wrapped in %, so it matches any substring. For example, STATUS with
		// "PAI" gives where str(status) like '%PAI%'.
		return getSession().createQuery("from EcommercePayments where str(" + field + ") like :value")
				.setString("value", "%" + value + "%").list();
	}

	@SuppressWarnings("unchecked")
	private List<EcommercePayments> findBy(EcommercePayments.Fields field, Object value) {
		// Exact match on the property named by the enum. It returns a list because none of these
		// columns is declared unique.
		return getSession().createCriteria(EcommercePayments.class).add(Restrictions.eq(field.toString(), value)).list();
	}

	public List<EcommercePayments> findByBusinessId(String businessId) {
		return findBy(EcommercePayments.Fields.BUSINESSID, businessId);
	}

	public List<EcommercePayments> findByCreator(String creator) {
		return findBy(EcommercePayments.Fields.CREATOR, creator);
	}

	public List<EcommercePayments> findByBusinessContext(String businessContext) {
		return findBy(EcommercePayments.Fields.BUSINESSCONTEXT, businessContext);
	}

	public List<EcommercePayments> findByEcommerceProcessor(String ecommerceProcessor) {
		return findBy(EcommercePayments.Fields.ECOMMERCEPROCESSOR, ecommerceProcessor);
	}

	public List<EcommercePayments> findByPaymentValue(BigDecimal paymentValue) {
		return findBy(EcommercePayments.Fields.PAYMENTVALUE, paymentValue);
	}

	public List<EcommercePayments> findByStatus(String status) {
		return findBy(EcommercePayments.Fields.STATUS, status);
	}

	public List<EcommercePayments> findByStatusMessage(String statusMessage) {
		return findBy(EcommercePayments.Fields.STATUSMESSAGE, statusMessage);
	}

	public List<EcommercePayments> findBySecurityToken(String securityToken) {
		return findBy(EcommercePayments.Fields.SECURITYTOKEN, securityToken);
	}

	public List<EcommercePayments> findByDateCreation(Timestamp dateCreation) {
		return findBy(EcommercePayments.Fields.DATECREATION, dateCreation);
	}

	public List<EcommercePayments> findByDateReceived(Timestamp dateReceived) {
		return findBy(EcommercePayments.Fields.DATERECEIVED, dateReceived);
	}

	public List<EcommercePayments> findByDateProcessed(Timestamp dateProcessed) {
		return findBy(EcommercePayments.Fields.DATEPROCESSED, dateProcessed);
	}

	public List<EcommercePayments> findByTransactionDate(Timestamp transactionDate) {
		return findBy(EcommercePayments.Fields.TRANSACTIONDATE, transactionDate);
	}

	public List<EcommercePayments> findByTransactionId(String transactionId) {
		return findBy(EcommercePayments.Fields.TRANSACTIONID, transactionId);
	}

	public List<EcommercePayments> findByAuthorizationId(String authorizationId) {
		return findBy(EcommercePayments.Fields.AUTHORIZATIONID, authorizationId);
	}

	public List<EcommercePayments> findByRedirectUrl(String redirectUrl) {
		return findBy(EcommercePayments.Fields.REDIRECTURL, redirectUrl);
	}

	public List<EcommercePayments> findByConfigurationId(String configurationId) {
		return findBy(EcommercePayments.Fields.CONFIGURATIONID, configurationId);
	}
}
