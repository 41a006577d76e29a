package pt.bratevex.dif.ecommerce.sibsopp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.host.gateways.SIBSOPPGateway;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.utils.common.DateUtils;

/**
 * Card, MB WAY and Multibanco reference payments through the SIBS OPP processors and the gateway
 * stand-in, as a business module starts and processes them
 */
public class SIBSOPPProcessorsTest {

	/** The port of the gateway in the settings */
	public static final int PORT = 8443;

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static IECommerceBusiness business;
	private static IECommerce<?> card;
	private static IECommerce<?> mbway;
	private static IECommerce<?> reference;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
		SIBSOPPGateway.start(PORT);
		business = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class);
		card = ECommerceFactory.getImplementation("ECOMMERCE_SIBSOPP", null);
		mbway = ECommerceFactory.getImplementation("ECOMMERCE_MBWAY", null);
		reference = ECommerceFactory.getImplementation("ECOMMERCE_SIBSOPP_REFMB_REALTIME", null);
	}

	static EcommercePayments start(IECommerce<?> processor, String partialBusinessID, String... context) throws PaymentException {
		PaymentRequest request = business.newPaymentRequest(null);
		request.setAmount(new BigDecimal("10.50"));
		request.setBusinessContext("order " + partialBusinessID);
		for (int i = 0; i < context.length; i += 2)
			request.getPaymentContext().put(context[i], context[i + 1]);
		return processor.initWebPayment(request, partialBusinessID);
	}

	static EcommercePayments startReference(String partialBusinessID, Date dateInit, Date dateLimit) throws PaymentException {
		if (dateLimit == null)
			return start(reference, partialBusinessID, "entity", "21312", "dateInit", DateUtils.simpleDateToString(dateInit));
		return start(reference, partialBusinessID, "entity", "21312", "dateInit", DateUtils.simpleDateToString(dateInit), "dateLimit", DateUtils.simpleDateToString(dateLimit));
	}

	private static Map<String, String> context(EcommercePayments payment) {
		Map<String, String> context = new LinkedHashMap<String, String>();

		for (String pair: payment.getPaymentContext().split(","))
			context.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return context;
	}

	@Test
	public void aCardPaymentPaidOnTheGatewayEndsProcessedWithTheGatewaysAmountAndDate() throws Exception {
		EcommercePayments payment = start(card, "CARD");
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertEquals("https://localhost:" + PORT + "/v1/paymentWidgets.js?checkoutId=" + payment.getSecurityToken(), payment.getRedirectUrl());

		// Until the customer pays, the gateway answers the transaction pending, a code the processor ignores
		payment = card.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("000.200.000"));

		Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
		String transactionId = SIBSOPPGateway.pay(payment.getSecurityToken());
		payment = card.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertEquals(transactionId, payment.getTransactionId());
		assertEquals(0, new BigDecimal("10.50").compareTo(payment.getPaymentValue()));
		assertFalse(payment.getTransactionDate().before(before));
		assertFalse(payment.getTransactionDate().after(new Date()));
	}

	@Test
	public void aDeclinedCardPaymentFails() throws Exception {
		EcommercePayments payment = start(card, "CARD-DECLINED");
		SIBSOPPGateway.decline(payment.getSecurityToken());

		payment = card.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("transaction declined by authorization system"));
	}

	@Test
	public void anMBWAYPaymentAcceptedByTheCustomerEndsProcessed() throws Exception {
		EcommercePayments payment = start(mbway, "MBWAY", "NrAdesaoMBWAY", "912345678");
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("800.400.500"));

		payment = mbway.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.W.name(), payment.getStatus());

		SIBSOPPGateway.accept(payment.getSecurityToken());
		payment = mbway.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertEquals(payment.getSecurityToken(), payment.getTransactionId());
		assertEquals(0, new BigDecimal("10.50").compareTo(payment.getPaymentValue()));
	}

	@Test
	public void anMBWAYPaymentRefusedByTheCustomerFails() throws Exception {
		EcommercePayments payment = start(mbway, "MBWAY-REFUSED", "NrAdesaoMBWAY", "912345678");
		SIBSOPPGateway.refuse(payment.getSecurityToken());

		payment = mbway.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
	}

	@Test
	public void aPaidReferenceEndsProcessed() throws Exception {
		EcommercePayments payment = startReference("REFMB", new Date(), new Date(System.currentTimeMillis() + 3 * DAY));
		Map<String, String> context = context(payment);
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertEquals("21312", context.get("entity"));
		assertTrue(context.get("reference").matches("[0-9]{9}"));
		assertEquals("10.50", context.get("amount"));

		// Only the pre-authorization of the reference: not paid yet
		payment = reference.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.W.name(), payment.getStatus());

		String receipt = SIBSOPPGateway.payReference("21312", context.get("reference"));
		payment = reference.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertEquals(0, new BigDecimal("10.50").compareTo(payment.getPaymentValue()));
		assertTrue(payment.getStatusMessage().contains(receipt));
	}

	@Test
	public void aReferencePastItsLimitByMoreThanTwoDaysFails() throws Exception {
		EcommercePayments payment = startReference("REFMB-EXPIRED", new Date(System.currentTimeMillis() - 10 * DAY), new Date(System.currentTimeMillis() - 5 * DAY));

		payment = reference.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("Marked as Failed due expired RefMB limit date"));
	}

	@Test
	public void withoutALimitAReferenceIsPayableTwoDaysFromItsStart() throws Exception {
		// Limit one day ago, still within the two days of tolerance
		EcommercePayments payment = startReference("REFMB-NOLIMIT", new Date(System.currentTimeMillis() - 3 * DAY), null);
		payment = reference.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.W.name(), payment.getStatus());

		// Limit three days ago
		payment = startReference("REFMB-NOLIMIT", new Date(System.currentTimeMillis() - 5 * DAY), null);
		payment = reference.processWebPayment(payment.getBusinessId());
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
	}
}
