package pt.bratevex.dif.ecommerce;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.dorlevio.DorleVioConfigurations;
import pt.bratevex.dif.host.TestHost;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentRules;

/**
 * DorleVio payment notifications, sent over HTTP to the dorlevioPaymentCallBack stage
 */
public class DorleVioCallbackTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	private static EcommercePayments waiting(String partialBusinessID) throws Exception {
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);

		request.setAmount(new BigDecimal("10.50"));
		return ECommerceFactory.getImplementation("ECOMMERCE_DORLEVIO", null).initWebPayment(request, partialBusinessID);
	}

	private static int notify(EcommercePayments payment) throws Exception {
		return TestHost.get("stage=dorlevioPaymentCallBack&amount=10,50&authorizationNumber=A1&orderReference=" + payment.getBusinessId()
				+ "&returnCode=00000&token=T1&transactionDate=" + URLEncoder.encode("17/12/2026 10:00", StandardCharsets.UTF_8)
				+ "&transactionID=TX1", null).status;
	}

	@Test
	public void aNotificationFromTheGatewayAddressProcessesTheWaitingPayment() throws Exception {
		EcommercePayments payment = waiting("DORLEVIO-CALLBACK");

		assertEquals(200, notify(payment));
		payment = PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId());
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertEquals("TX1", payment.getTransactionId());
		assertEquals("A1", payment.getAuthorizationId());
	}

	@Test
	public void aNotificationOfAnUnknownPaymentIsRefused() throws Exception {
		EcommercePayments unknown = new EcommercePayments();
		unknown.setBusinessId("DORLEVIO-UNKNOWN-1");

		assertEquals(400, notify(unknown));
	}

	@Test
	public void aNotificationFromAnotherAddressProcessesNothing() throws Exception {
		EcommercePayments payment = waiting("DORLEVIO-OTHER");
		DorleVioConfigurations configurations = DorleVioConfigurations.getInstance(null);
		String restriction = configurations.getCallerIPSecurityRestriction();

		configurations.setCallerIPSecurityRestriction("10.0.0.1");
		try {
			assertEquals(200, notify(payment));
		} finally {
			configurations.setCallerIPSecurityRestriction(restriction);
		}
		assertEquals(PaymentStatus.W.name(), PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId()).getStatus());
	}
}
