/*
 * Flow actions that change e-commerce payment records by hand: approve by id, cancel by id or by
 * business id, and set a missing security token. All of them read and write through the
 * EcommercePayments data set of the IECommerceService resolved from the IoC registry. Approval
 * first runs a no-op update that locks the payment row, then hands the record to the gateway
 * registered under its processor name; cancelling edits and saves the record directly. Every
 * action except updateSecurityToken reports failure inside the returned FlowActionResult, which
 * starts as FAILED, instead of throwing.
 */
package pt.bratevex.model.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.AbstractECommerce;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.exceptions.DIFEComerceException;
import pt.bratevex.dif.ecommerce.exceptions.PaymentDoesNotExist;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.annotations.Flow;
import pt.bratevex.dif.rules.annotations.FlowAction;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.objects.flow.AbstractFlow;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.inspection.Named;

@Flow(name = "ECommerce")
public abstract class PaymentFlow extends AbstractFlow {

	/**
	 * Shared by all instances; getInstance asks it for the flow, passing no parameters.
	 */
	private static IFlowManager	flowManager	= DIFIoCRegistry.getRegistry().getImplementation(IFlowManager.class);

	public static PaymentFlow getInstance() throws MissingContextException, FlowException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		return flowManager.getFlowInstance(PaymentFlow.class, parameters);
	}

	/**
	 * Sets CREATOR to its own value, so no data changes, but the update makes the database lock
	 * the row for the transaction open on the session's connection. A concurrent approval of the
	 * same payment then waits until that transaction commits or rolls back.
	 */
	public static synchronized void updateEcommercePaymentsJustForLockTable(Session alratroSession, Long paymentId) throws SQLException {

		PreparedStatement prepStat = null;
		try {
			Connection hibConnection = alratroSession.connection();
			prepStat = hibConnection.prepareStatement("UPDATE  Ecommerce_Payments set CREATOR = CREATOR WHERE ID = " + paymentId.toString());
			prepStat.executeUpdate();
		} finally {
			// Errors from close are ignored so that they cannot replace an exception thrown by
			// executeUpdate.
			try {
				if (prepStat != null) {
					prepStat.close();
				}
			} catch (Throwable t) {
			}
		}
	}

	IECommerceService		eCommerceService	= DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);

	@FlowAction(name = "approvePayment", description = "Approve a payment that is with the waiting status.")
	public <T> FlowActionResult<EcommercePayments> approvePayment(@Named(value = "paymentID") Long paymentID
		, @Named(value = "securityToken") String securityToken, @Named(value = "user") String user) {
		FlowActionResult<EcommercePayments> result = new FlowActionResult<EcommercePayments>(FlowActionResults.FAILED);
		// Records whether a caller already had a transaction open; this method begins, commits and
		// rolls back its own only when none was open, and otherwise leaves ending the transaction
		// to the caller.
		Boolean wasActive = false;
		try {
			wasActive = eCommerceService.getEcommercePaymentsDataSet().getSession().getTransaction().isActive();
			if(!wasActive)
				eCommerceService.getEcommercePaymentsDataSet().getSession().beginTransaction();

			DIFLogger.getLogger().debug("PaymentFlow.approvePayment: begin" + paymentID);
			// Locking before the read makes the record read below reflect any concurrent approval
			// that committed first.
			updateEcommercePaymentsJustForLockTable(eCommerceService.getEcommercePaymentsDataSet().getSession(), paymentID);
			DIFLogger.getLogger().debug("PaymentFlow.approvePayment after lock table: " + paymentID);
			EcommercePayments ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().get(paymentID.toString());

			if (ePaymentRecord == null) {
				throw new PaymentException("The requested payment wasn't found. The payment ID is \"" + paymentID + "\"");
			}

			// GET ECOMMERCE PROCESSOR
			IECommerce<Object> eCommerceGateway = (IECommerce<Object>) DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, ePaymentRecord.getEcommerceProcessor());

			try {
				// The manual-approval note is appended after MESSAGE_SEPARATOR to the existing
				// message, with null treated as empty, and the result is passed through
				// StringUtils.right with 3990.
				String statusMessage = StringUtils.nvl(ePaymentRecord.getStatusMessage(), "")+AbstractECommerce.MESSAGE_SEPARATOR+"The payment was process manually by '" + user + "' in " + (new Date()).toString();
				
				ePaymentRecord.setStatusMessage(StringUtils.right(statusMessage, 3990));

				// The note is set before these checks; a P or F status throws, and the outer catch
				// then rolls back when this method owns the transaction.
				if (PaymentStatus.P.name().equals(ePaymentRecord.getStatus())) {
					throw new PaymentException("The requested payment can't be approved because it has allready been processed.");
				} else if (PaymentStatus.F.name().equals(ePaymentRecord.getStatus())) {
					throw new PaymentException("The requested payment can't be approved because is current status is failed.");
				}
			
				if (PaymentStatus.W.name().equals(ePaymentRecord.getStatus())) {
			
					// The provider response is built from the record's id, token and value and the
					// current date, with the authorization number and transaction id left null.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("id", ePaymentRecord.getId());
					params.put("authorizationNumber", null);
					params.put("token", ePaymentRecord.getSecurityToken());
					params.put("transactionDate", new Date());
					params.put("transactionID", null);
					params.put("paymentValue", ePaymentRecord.getPaymentValue());
					
					Object resp = eCommerceGateway.createProviderResponse(params, true);
					
					DIFLogger.getLogger().debug("PaymentFlow.approvePayment calling processWebPayment: " + paymentID);
					// W payments go through processWebPayment with the business id, the token and
					// the built response, and its return becomes the result value.
					result.setValue(((IECommerce) eCommerceGateway).processWebPayment(ePaymentRecord.getBusinessId(), ePaymentRecord.getSecurityToken(), resp));
				} else if (PaymentStatus.R.name().equals(ePaymentRecord.getStatus())) {
					// R payments are passed whole to processBusinessPayment; any other status
					// still reaches SUCCESS below, with no value set.
					result.setValue(eCommerceGateway.processBusinessPayment(ePaymentRecord));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure here, including the status checks above, is rewrapped in a
				// PaymentException and handled by the outer catch.
				throw new PaymentException(e);
			}

			result.setResult(FlowActionResults.SUCCESS);
			
			if(!wasActive)
				eCommerceService.getEcommercePaymentsDataSet().getSession().getTransaction().commit();

		} catch (Exception e) {
			if(!wasActive)
				eCommerceService.getEcommercePaymentsDataSet().getSession().getTransaction().rollback();
			result.setException(e);
		}

		return result;
	}


	/**
	 * Only status P is refused. A record with any other status gets a cancellation note, status F
	 * and the current time as date received, and is saved through the data set. A null record
	 * fails at getStatus and comes back as a FAILED result.
	 */
	private FlowActionResult<EcommercePayments> cancelPayment(EcommercePayments ePaymentRecord, String user) {
		FlowActionResult<EcommercePayments> result = new FlowActionResult<EcommercePayments>(FlowActionResults.FAILED);
		try {

			if (PaymentStatus.P.name().equals(ePaymentRecord.getStatus())) {
				throw new PaymentException("The requested payment can't be cancelled because it has allready been processed.");
			}

			String statusMessage = StringUtils.nvl(ePaymentRecord.getStatusMessage(), "");
			statusMessage += AbstractECommerce.MESSAGE_SEPARATOR+"Payment cancelled manually by '" + user + "' in " + (new Date()).toString();
			ePaymentRecord.setStatusMessage(statusMessage.trim());
			ePaymentRecord.setStatus(PaymentStatus.F.name());
			ePaymentRecord.setDateReceived(new Timestamp(new Date().getTime()));

			try {
				ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
			} catch (DataSetException e) {
				throw new PaymentException(e);
			}

			result.setValue(ePaymentRecord);
			result.setResult(FlowActionResults.SUCCESS);
		} catch (Exception e) {
			result.setException(e);
		}
		return result;
	}


	@FlowAction(name = "cancelPayment", description = "Cancel payment.")
	public FlowActionResult<EcommercePayments> cancelPayment(@Named(value = "paymentID") Long paymentID, @Named(value = "user") String user) {

		FlowActionResult<EcommercePayments> result = new FlowActionResult<EcommercePayments>(FlowActionResults.FAILED);
		try {
			// GET DATASET EcommercePayments
			EcommercePayments ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().get(paymentID.toString());
			// Returns the private method's result directly; only an exception raised by the
			// lookup, such as one from a null paymentID, is caught here.
			return cancelPayment(ePaymentRecord, user);
		} catch (Exception e) {
			result.setException(e);
		}
		return result;
	}
	

	@FlowAction(name = "cancelPaymentByBusinessID", description = "Cancel a payment corresponding to the business ID.")
	public FlowActionResult<EcommercePayments> cancelPaymentByBusinessID(@Named(value = "businessID") String businessID, @Named(value = "user") String user) {

		FlowActionResult<EcommercePayments> result = new FlowActionResult<EcommercePayments>(FlowActionResults.FAILED);
		try {
			EcommercePayments ePaymentRecord = getPaymentRecord(businessID);
			return cancelPayment(ePaymentRecord, user);
		} catch (Exception e) {
			result.setException(e);
		}
		return result;
	}


	private EcommercePayments getPaymentRecord(String businessId) throws DataSetException {
		Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
		// updateSecurityToken turns a null return into PaymentDoesNotExist, while
		// cancelPaymentByBusinessID passes it on and gets a FAILED result.
		query.addFilter(new Filter(EcommercePayments.Fields.BUSINESSID.toString(), FilterType.EQUALS, businessId));
		return query.singleValue();
	}


	@FlowAction(name = "updateSecurityToken", description = "Updates the given token to the {@link EcommercePayments} identified by the given businessID.")
	public void updateSecurityToken(@Named(value = "businessID") String businessID, @Named(value = "newToken") String newToken) throws DIFEComerceException {
		try {
			EcommercePayments ePaymentRecord = getPaymentRecord(businessID);
			if (ePaymentRecord == null) {
				throw new PaymentDoesNotExist(businessID);
			}
			// A token is set only when the record has none and a new one is given, so an existing
			// token is never replaced and a null newToken changes nothing.
			if (ePaymentRecord.getSecurityToken() == null && newToken != null) {
				ePaymentRecord.setSecurityToken(newToken);
				ePaymentRecord = eCommerceService.getEcommercePaymentsDataSet().update(ePaymentRecord);
			}
		} catch (DataSetException e) {
			// Only DataSetException is wrapped here.
			throw new DIFEComerceException(e);
		}
	}
}
