/*
 * Declares the data-access contract for EcommercePayments. It covers a data set accessor,
 * lifecycle operations on single instances, lookup by id, and one finder per column. It extends
 * the generic Hibernate DAO typed to EcommercePayments, and IEcommercePaymentsDAO extends it in
 * turn.
 */
package pt.bratevex.model.dao.auto.dif;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.hibernate.IHibernateDAO;
import pt.bratevex.model.data.dif.EcommercePayments;

public interface IAutoEcommercePaymentsDAO extends
		IHibernateDAO<EcommercePayments> {

	public IDataSet<EcommercePayments> getEcommercePaymentsDataSet();

	public void persist(EcommercePayments transientInstance);

	public void attachDirty(EcommercePayments instance);

	public void attachClean(EcommercePayments instance);

	public void delete(EcommercePayments persistentInstance);

	public EcommercePayments merge(EcommercePayments detachedInstance);

	/**
	 * Looks up by the Long primary key and, unlike the finders, returns one object rather than a
	 * list.
	 */
	public EcommercePayments findById(java.lang.Long id);

	public List<EcommercePayments> findAll();

	/**
	 * Takes the column as an EcommercePayments.Fields constant and the value as a string, whatever
	 * that column's own type is.
	 */
	public List<EcommercePayments> findByFieldParcial(
			EcommercePayments.Fields field, String value);

	/**
	 * Each finder from here on takes one value typed like its column and returns a list, since
	 * several rows may share that value.
	 */
	public List<EcommercePayments> findByBusinessId(String businessId);

	public List<EcommercePayments> findByCreator(String creator);

	public List<EcommercePayments> findByBusinessContext(String businessContext);

	public List<EcommercePayments> findByEcommerceProcessor(
			String ecommerceProcessor);

	public List<EcommercePayments> findByPaymentValue(BigDecimal paymentValue);

	public List<EcommercePayments> findByStatus(String status);

	public List<EcommercePayments> findByStatusMessage(String statusMessage);

	public List<EcommercePayments> findBySecurityToken(String securityToken);

	public List<EcommercePayments> findByDateCreation(Timestamp dateCreation);

	public List<EcommercePayments> findByDateReceived(Timestamp dateReceived);

	public List<EcommercePayments> findByDateProcessed(Timestamp dateProcessed);

	public List<EcommercePayments> findByTransactionDate(Timestamp transactionDate);

	public List<EcommercePayments> findByTransactionId(String transactionId);

	public List<EcommercePayments> findByAuthorizationId(String authorizationId);

	public List<EcommercePayments> findByRedirectUrl(String redirectUrl);

	public List<EcommercePayments> findByConfigurationId(String configurationId);

}
