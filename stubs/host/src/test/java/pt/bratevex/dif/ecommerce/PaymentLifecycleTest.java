package pt.bratevex.dif.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.dorlevio.DorleVioPaymentResponse;
import pt.bratevex.dif.ecommerce.exceptions.PaymentDoesNotExist;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBPaymentResponse;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.model.rules.PaymentRules;

/**
 * Payments stored and moved through their lifecycle by the module's API, as a business module calls it
 */
public class PaymentLifecycleTest {

	private static IECommerceBusiness business;
	private static IECommerce<REFMBPaymentResponse> refmb;
	private static IECommerce<DorleVioPaymentResponse> dorlevio;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		TestDatabase.start();
		business = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class);
		refmb = (IECommerce<REFMBPaymentResponse>) ECommerceFactory.getImplementation("ECOMMERCE_REFMB_IMPORT", null);
		dorlevio = (IECommerce<DorleVioPaymentResponse>) ECommerceFactory.getImplementation("ECOMMERCE_DORLEVIO", null);
	}

	private static EcommercePayments start(IECommerce<?> processor, String partialBusinessID, String amount) throws PaymentException {
		PaymentRequest request = business.newPaymentRequest(null);
		request.setAmount(new BigDecimal(amount));
		request.setBusinessContext("order " + partialBusinessID);
		request.getPaymentContext().put("entity", "11111");
		return processor.initWebPayment(request, partialBusinessID);
	}

	private static REFMBPaymentResponse paid(String amount) {
		REFMBPaymentResponse response = new REFMBPaymentResponse();
		response.setReference("123456789");
		response.setAmount(new BigDecimal(amount));
		response.setTransactionDate(new Date());
		return response;
	}

	@Test
	public void startingStoresTheWaitingPaymentNumberedByItsPartialID() throws Exception {
		EcommercePayments first = start(refmb, "LCSTART", "10.50");
		EcommercePayments second = start(refmb, "LCSTART", "11.00");
		EcommercePayments stored = PaymentRules.getInstance().getPaymentRecord("LCSTART-1");

		assertEquals("LCSTART-2", second.getBusinessId());
		assertEquals(first.getId(), stored.getId());
		assertEquals("ExampleBusiness", stored.getCreator());
		assertEquals("order LCSTART", stored.getBusinessContext());
		assertEquals("ECOMMERCE_REFMB_IMPORT", stored.getEcommerceProcessor());
		assertEquals(0, new BigDecimal("10.50").compareTo(stored.getPaymentValue()));
		assertEquals(PaymentStatus.W.name(), stored.getStatus());
		assertEquals("entity=11111", stored.getPaymentContext());
		assertTrue(stored.getStatusMessage().startsWith("doInit: Payment 'LCSTART-1' initialized."));
	}

	@Test(timeout = 60000)
	public void startingAfterADeletedPaymentTakesTheNextFreeNumber() throws Exception {
		start(refmb, "LCGAP", "1.00");
		start(refmb, "LCGAP", "2.00");
		Session session = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet().getSession();
		session.beginTransaction();
		session.createSQLQuery("DELETE FROM Ecommerce_Payments WHERE BUSINESS_ID = 'LCGAP-1'").executeUpdate();
		session.getTransaction().commit();

		assertEquals("LCGAP-3", start(refmb, "LCGAP", "3.00").getBusinessId());
	}

	@Test
	public void processingAPaidPaymentEndsProcessedByTheBusiness() throws Exception {
		EcommercePayments payment = start(refmb, "LCPROCESS", "10.50");

		payment = refmb.processWebPayment(payment.getBusinessId(), null, paid("10.50"));
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertNotNull(payment.getDateProcessed());
		assertEquals(PaymentStatus.P.name(), PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId()).getStatus());
		assertTrue(!payment.getStatusMessage().contains(AbstractECommerce.PAYMENT_AMOUNT_CHANGED_MSG));

		try {
			refmb.processWebPayment(payment.getBusinessId(), null, paid("10.50"));
			fail("A processed payment is processed again");
		} catch (PaymentException e) {
			assertTrue(e.getMessage().contains("allready been processed"));
		}
		try {
			refmb.processWebPayment("UNKNOWN-1", null, paid("10.50"));
			fail("An unknown payment is processed");
		} catch (PaymentException e) {
			assertTrue(e.getMessage().contains("wasn't found"));
		}
	}

	@Test
	public void processingWithoutTheReferencesPaymentDataKeepsItWaiting() throws Exception {
		EcommercePayments payment = start(refmb, "LCNODATA", "10.50");

		assertEquals(PaymentStatus.W.name(), refmb.processWebPayment(payment.getBusinessId()).getStatus());
	}

	@Test
	public void anotherAmountIsNotedAndAnotherTokenIsRecordedWithoutProcessing() throws Exception {
		EcommercePayments payment = start(refmb, "LCAMOUNT", "10.50");
		payment = refmb.processWebPayment(payment.getBusinessId(), null, paid("9.00"));
		assertTrue(payment.getStatusMessage().contains(AbstractECommerce.PAYMENT_AMOUNT_CHANGED_MSG));
		assertEquals(0, new BigDecimal("9.00").compareTo(payment.getPaymentValue()));

		payment = start(refmb, "LCTOKEN", "10.50");
		PaymentRules.getInstance().updateSecurityToken(payment.getBusinessId(), "LCTOKEN-A");
		PaymentRules.getInstance().updateSecurityToken(payment.getBusinessId(), "LCTOKEN-B");
		payment = refmb.processWebPayment(payment.getBusinessId(), "OTHER", paid("10.50"));
		assertNull(payment.getDateProcessed());
		assertEquals("LCTOKEN-A", payment.getSecurityToken());
		assertTrue(!payment.getStatusMessage().contains("doProcess"));
		assertTrue(payment.getStatusMessage().contains(AbstractECommerce.PAYMENT_TOKEN_CHANGED_MSG));
	}

	@Test
	public void aRefusedPaymentFails() throws Exception {
		EcommercePayments payment = start(dorlevio, "LCREFUSED", "10.50");
		DorleVioPaymentResponse refused = new DorleVioPaymentResponse();
		refused.setReturnCode("02101");

		payment = dorlevio.processWebPayment(payment.getBusinessId(), null, refused);
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
		assertNotNull(payment.getDateReceived());
	}

	@Test
	public void rulesGiveTokensAndRecords() throws Exception {
		PaymentRules rules = PaymentRules.getInstance();
		long token = rules.getNextGeneratedTokenID().getResult();
		assertEquals(token + 1, (long) rules.getNextGeneratedTokenID().getResult());
		assertFalse(DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet().getSession().getTransaction().isActive());

		EcommercePayments processed = start(refmb, "LCRULES", "1.00");
		start(refmb, "LCRULES", "2.00");
		refmb.processWebPayment(processed.getBusinessId(), null, paid("1.00"));
		PaymentRules.getInstance().updateSecurityToken("LCRULES-2", "LCRULES-TOKEN");

		List<EcommercePayments> records = rules.getPaymentRecordsForBusinessId("LCRULES");
		assertEquals(2, records.size());
		assertEquals("LCRULES-1", records.get(0).getBusinessId());
		assertEquals("LCRULES-2", rules.getPaymentRecordByToken("LCRULES-TOKEN").getBusinessId());
		assertNull(rules.getPaymentRecord("LCRULES-3"));
		try {
			rules.updateSecurityToken("LCRULES-3", "X");
			fail("An unknown payment got a token");
		} catch (PaymentDoesNotExist e) {
		}
	}

	@Test
	public void flowApprovesAndCancelsWhatItMay() throws Exception {
		PaymentFlow flow = PaymentFlow.getInstance();
		EcommercePayments approved = start(dorlevio, "LCFLOW", "30.00");
		EcommercePayments cancelled = start(dorlevio, "LCFLOW", "40.00");

		FlowActionResult<EcommercePayments> result = flow.approvePayment(approved.getId(), approved.getSecurityToken(), "admin");
		assertEquals(FlowActionResults.SUCCESS, result.getResult());
		assertEquals(PaymentStatus.P.name(), result.getValue().getStatus());
		assertTrue(result.getValue().getStatusMessage().contains("The payment was process manually by 'admin'"));

		result = flow.approvePayment(approved.getId(), null, "admin");
		assertEquals(FlowActionResults.FAILED, result.getResult());
		result = flow.cancelPayment(approved.getId(), "admin");
		assertEquals(FlowActionResults.FAILED, result.getResult());
		assertTrue(result.getException().getMessage().contains("can't be cancelled"));

		result = flow.cancelPaymentByBusinessID(cancelled.getBusinessId(), "admin");
		assertEquals(FlowActionResults.SUCCESS, result.getResult());
		assertEquals(PaymentStatus.F.name(), PaymentRules.getInstance().getPaymentRecord(cancelled.getBusinessId()).getStatus());
		result = flow.approvePayment(cancelled.getId(), null, "admin");
		assertTrue(result.getException().getMessage().contains("is current status is failed"));

		EcommercePayments received = start(refmb, "LCFLOW-R", "5.00");
		flow.updateSecurityToken(received.getBusinessId(), "LCFLOW-R-TOKEN");
		assertEquals("LCFLOW-R-TOKEN", PaymentRules.getInstance().getPaymentRecord(received.getBusinessId()).getSecurityToken());
	}
}
