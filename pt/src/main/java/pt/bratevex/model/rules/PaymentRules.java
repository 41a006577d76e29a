/*
 * Rule group that reads and updates e-commerce payment records through the payments dataset
 * resolved from the IoC registry. Callers obtain an instance from getInstance, which asks the
 * shared rules manager for the group. Lookups filter by business id or security token.
 * updateSecurityToken reuses getPaymentRecord and writes back through the same dataset.
 * getNextGeneratedTokenID drops to the dataset's Hibernate session to draw a value from a database
 * sequence, and handles the transaction only when none is already open.
 */
package pt.bratevex.model.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.exceptions.DIFEComerceException;
import pt.bratevex.dif.ecommerce.exceptions.PaymentDoesNotExist;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.annotations.RuleExecution;
import pt.bratevex.dif.rules.annotations.RuleGroup;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.utils.inspection.Named;

/**
 * Registers these rules under the ECommerce group; since the class is abstract, instances come
 * only from the rules manager.
 */
@RuleGroup(name = "ECommerce")
public abstract class PaymentRules extends AbstractRuleGroup {
	
	/**
	 * Static, so it is resolved once for the class; getInstance depends on it being available.
	 */
	private static IRulesManager ruleManager = DIFIoCRegistry.getRegistry().getImplementation(
			IRulesManager.class);
	
	/**
	 * Per-instance service; every rule reaches the payments dataset and its session through it.
	 */
	IECommerceService eCommerceService = DIFIoCRegistry.getRegistry().getImplementation(
			IECommerceService.class);
	
	
	public static PaymentRules getInstance() throws MissingContextException, RuleGroupException{
		
		// Empty map: no context parameters are passed to the group instance.
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		return ruleManager.getRuleGroupInstance(PaymentRules.class, parameters);
		
	}
	
	@RuleExecution(name="getNextGeneratedTokenID", description= 
			"Devolve o proximo token ID, de pagamentos online. Para implementações de ECommerce que não geram tokens e nas quais não é possível usar o ID gerado (ex: TPA-XXXXX-X) como um ID válido, sendo utilizado este em sua substituição." )
	public RuleResult<Long> getNextGeneratedTokenID()
	{
		// Starts as a failed result, so the catch path returns false with the exception attached.
		RuleResult<Long> result = new RuleResult<Long>(false);
		Session session = eCommerceService.getEcommercePaymentsDataSet().getSession();
		
		// Records whether a transaction was already open, so the sequence read joins the caller's
		// transaction instead of starting another. The same flag decides whether the read commits
		// or a failure rolls back.
		boolean wasActive = session.getTransaction().isActive();
		
		if (!wasActive)
		{
			session.beginTransaction();
		}
		
		try
		{
			// Reading nextval advances the sequence, so each call uses up one value even if the
			// caller discards the result.
			Query query = session.createSQLQuery("SELECT dif.ecommerce_payment_id_seq.nextval FROM ALRATRO_DUAL ");
			
			// The first row's first column goes through toString into a Long, e.g. a returned
			// number 1042 becomes 1042L.
			result = new RuleResult<Long>(true, Long.parseLong(query.list().get(0).toString() ));			
			
			// Only commit a transaction this method opened itself
			if (!wasActive)
			{
				session.getTransaction().commit();
			}
		}
		catch (HibernateException e)
		{
			// The failure is reported inside the result rather than thrown to the caller.
			result.setException(e);
			
			// Only roll back a transaction this method opened itself
			if (!wasActive)
			{
				session.getTransaction().rollback();
			}
			
		}
		return result;
	}
	
	@RuleExecution(name="getPaymentRecord",description="Gets the payment record.")
	public EcommercePayments getPaymentRecord(@Named("businessId") String businessId) throws DataSetException {
		
		pt.bratevex.dif.model.dataset.Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
		// Equality match on the business id; updateSecurityToken treats a null result as no
		// record.
		query.addFilter(new Filter(EcommercePayments.Fields.BUSINESSID.toString(), FilterType.EQUALS, businessId));
		return query.singleValue();
	}
	
	@RuleExecution(name="getPaymentRecordByToken",description="Gets the payment record.")
	public EcommercePayments getPaymentRecordByToken(@Named("tokenId") String tokenId) throws DataSetException {
		
		pt.bratevex.dif.model.dataset.Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
		query.addFilter(new Filter(EcommercePayments.Fields.SECURITYTOKEN.toString(), FilterType.EQUALS, tokenId));
		return query.singleValue();
	}
	
	@RuleExecution(name="getPaymentRecordsForBusinessId",description="Gets the payment records for businessId.")
	public List<EcommercePayments> getPaymentRecordsForBusinessId(@Named("businessId") String businessId) throws DataSetException {
		
		pt.bratevex.dif.model.dataset.Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
		// LIKE rather than EQUALS, so wildcard characters in businessId can match several records;
		// results are ordered newest processed first.
		query.addFilter(new Filter(EcommercePayments.Fields.BUSINESSID.toString(), FilterType.LIKE, businessId));
		query.sortBy(EcommercePayments.Fields.DATEPROCESSED.toString(), SortMode.DESCENDING);
		
		return query.asList();
	}
	
	@RuleExecution(name="updateSecurityToken",description="Updates the given token to the {@link EcommercePayments} identified by the given businessID.")
	public void updateSecurityToken(@Named("businessID") String businessID,@Named("newToken") String newToken) throws DIFEComerceException {
		 
		EcommercePayments ePaymentRecord;
		try {
			ePaymentRecord = getPaymentRecord(businessID);
			if (ePaymentRecord == null)
				throw new PaymentDoesNotExist(businessID);
			
			// An existing token is never overwritten and a null newToken changes nothing, so
			// repeated calls keep the first token set.
			if ((ePaymentRecord.getSecurityToken() == null) && (newToken != null)){
				ePaymentRecord.setSecurityToken(newToken);
				ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
			}
				
		} catch (DataSetException e) {
			// Dataset failures are wrapped; a missing record leaves as PaymentDoesNotExist, thrown
			// above without wrapping.
			throw new DIFEComerceException(e);
		}			
	}
}
