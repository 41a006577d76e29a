package pt.bratevex.dif.ecommerce.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import com.paypal.api.payments.Payment;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.host.gateways.PayPalGateway;
import pt.bratevex.model.data.dif.EcommercePayments;

/**
 * PayPal payments through the PayPal REST stand-in, as a business module starts them
 */
public class PayPalPaymentTest {

	private static IECommerce<Payment> paypal;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		TestDatabase.start();
		PayPalGateway.start(8446);
		paypal = (IECommerce<Payment>) ECommerceFactory.getImplementation("ECOMMERCE_PAYPAL", null);
	}

	private static EcommercePayments start(String partialBusinessID) throws Exception {
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);
		request.setAmount(new BigDecimal("12.50"));
		return paypal.initWebPayment(request, partialBusinessID);
	}

	@Test
	public void aPaymentThePayerApprovesIsExecutedAndProcessed() throws Exception {
		EcommercePayments payment = start("PAYPAL-APPROVED");
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getSecurityToken().startsWith("PAYID-"));
		assertTrue(payment.getRedirectUrl().startsWith("http://localhost:8446/checkoutnow?token=EC-"));

		// The payer approves on the approval link's page and is sent to the return URL
		HttpURLConnection approval = (HttpURLConnection) new URL(payment.getRedirectUrl() + "&action=approve").openConnection();
		approval.setRequestMethod("POST");
		approval.setInstanceFollowRedirects(false);
		assertEquals(302, approval.getResponseCode());
		assertTrue(approval.getHeaderField("Location").startsWith("http://localhost:8080/?paymentId=" + payment.getSecurityToken()));

		payment = paypal.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertEquals(17, payment.getTransactionId().length());
		assertNotNull(payment.getTransactionDate());
		assertEquals(0, new BigDecimal("12.50").compareTo(payment.getPaymentValue()));
	}

	@Test
	public void aPaymentThePayerHasNotApprovedOrCancelledStaysWaiting() throws Exception {
		EcommercePayments payment = start("PAYPAL-NOT-APPROVED");

		payment = paypal.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("has not been approved by the payer yet"));

		// PayPal shows a payment the payer cancelled as still created
		PayPalGateway.cancel(payment.getSecurityToken());
		assertEquals(PaymentStatus.W.name(), paypal.processWebPayment(payment.getBusinessId(), null, null).getStatus());
	}

	@Test
	public void activeWithAClientIdAndSecret() throws Exception {
		assertTrue(paypal.isActive(null));
		assertFalse(paypal.isActive("UNSET"));
	}
}
