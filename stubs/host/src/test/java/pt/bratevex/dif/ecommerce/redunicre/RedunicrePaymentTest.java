package pt.bratevex.dif.ecommerce.redunicre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import com.experian.payline.ws.impl.GetWebPaymentDetailsResponse;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.host.gateways.PaylineGateway;
import pt.bratevex.model.data.dif.EcommercePayments;

/**
 * Redunicre card payments through the Payline web payment stand-in, as a business module starts
 * them
 */
public class RedunicrePaymentTest {

	private static IECommerce<GetWebPaymentDetailsResponse> redunicre;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		TestDatabase.start();
		PaylineGateway.start(8447);
		redunicre = (IECommerce<GetWebPaymentDetailsResponse>) ECommerceFactory.getImplementation("ECOMMERCE_REDUNICRE", null);
	}

	private static EcommercePayments start(String partialBusinessID) throws Exception {
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);
		request.setAmount(new BigDecimal("12.50"));
		return redunicre.initWebPayment(request, partialBusinessID);
	}

	@Test
	public void aPaymentTheCustomerPaysIsProcessed() throws Exception {
		EcommercePayments payment = start("REDUNICRE-PAID");
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertEquals("http://localhost:8447/webpayment?token=" + payment.getSecurityToken(), payment.getRedirectUrl());

		// The customer pays on the redirect URL's page and is sent to the return URL
		HttpURLConnection page = (HttpURLConnection) new URL(payment.getRedirectUrl() + "&action=pay").openConnection();
		page.setRequestMethod("POST");
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		assertEquals("http://localhost:8080/?paylinetoken=" + payment.getSecurityToken(), page.getHeaderField("Location"));

		payment = redunicre.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertEquals(14, payment.getTransactionId().length());
		assertEquals(6, payment.getAuthorizationId().length());
		assertNotNull(payment.getTransactionDate());
		assertEquals(0, new BigDecimal("12.50").compareTo(payment.getPaymentValue()));
	}

	@Test
	public void aRefusedPaymentFails() throws Exception {
		EcommercePayments payment = start("REDUNICRE-DECLINED");
		PaylineGateway.decline(payment.getSecurityToken());

		payment = redunicre.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("02319"));
	}

	@Test
	public void aPaymentNotPaidYetStaysWaiting() throws Exception {
		EcommercePayments payment = start("REDUNICRE-WAITING");

		payment = redunicre.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertNull(payment.getDateReceived());
	}
}
