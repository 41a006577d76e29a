package pt.bratevex.dif.ecommerce.tpavirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.host.TestHost;
import pt.bratevex.dif.host.TestHost.Answer;
import pt.bratevex.dif.host.gateways.TPAVirtualGateway;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * TPA Virtual payments: started with a generated token, paid or declined by the customer on the
 * TPA Virtual server's form and processed through its messages
 */
public class TPAVirtualTest {

	/** The example's page that starts a TPA Virtual payment and puts it in the session, as a business module's page does */
	private static final String EXAMPLE_PAYMENT_STAGE = "ExampleTPAVirtualPayment";

	private static final String RETURN_URL = "http://localhost:8080/page?stage=ExampleReturn&processPayment=true";

	private static IECommerceBusiness business;
	private static IECommerce<TPAVirtualResponse> tpa;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		TestHost.start();
		TPAVirtualGateway.start(8445);
		business = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class);
		tpa = (IECommerce<TPAVirtualResponse>) ECommerceFactory.getImplementation("ECOMMERCE_TPAVIRTUAL", null);
	}

	private static EcommercePayments start(String partialBusinessID, String configurationId) throws Exception {
		PaymentRequest request = business.newPaymentRequest(null);
		request.setAmount(new BigDecimal("10.50"));
		request.setReturnURL("ExampleReturn");
		return tpa.initWebPayment(request, partialBusinessID, configurationId);
	}

	/**
	 * The customer's browser posts the payment's form to the TPA Virtual server, with the fields
	 * the EPaymentDetails stage signs
	 */
	private static void sendForm(EcommercePayments payment) throws Exception {
		LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();

		form.put("A030", "H3D0");
		form.put("A001", "1234");
		form.put("C007", payment.getSecurityToken());
		form.put("A105", "9782");
		form.put("A061", "10.50");
		form.put("C012", RETURN_URL);
		form.put("C013", new TPAVirtualActions(TPAVirtualConfigurations.getInstance(null)).generateSecurityKey(TPAVirtualActions.CalcMethod.HMAC_SHA_1, form));
		assertEquals(200, post("https://localhost:8445/servlet/pvtn", form));
	}

	/**
	 * Posts the fields in their order, as a browser posts a form
	 *
	 * @return the answer's HTTP status
	 */
	private static int post(String url, Map<String, String> fields) throws Exception {
		StringBuilder body = new StringBuilder();

		for (Map.Entry<String, String> field: fields.entrySet())
			body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append("=").append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return connection.getResponseCode();
	}

	@Test
	public void startingStoresTheWaitingPaymentWithAGeneratedTokenAndSendsToThePaymentDetails() throws Exception {
		EcommercePayments payment = start("TPA-START", null);
		EcommercePayments configured = start("TPA-START", "other");

		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertEquals("page?stage=EPaymentDetails&returnURL=ExampleReturn", payment.getRedirectUrl());
		assertEquals("page?stage=EPaymentDetails&returnURL=ExampleReturn&configurationid=other", configured.getRedirectUrl());
		assertEquals(Long.parseLong(payment.getSecurityToken()) + 1, Long.parseLong(configured.getSecurityToken()));
		assertTrue(tpa.isActive(null));
	}

	@Test
	public void thePaymentDetailsPageSubmitsTheSignedFormToTheServer() throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();

		// The customer's browser keeps its session from the business module's page to the details page
		CookieHandler.setDefault(new CookieManager());
		try {
			assertEquals(200, TestHost.get("stage=" + EXAMPLE_PAYMENT_STAGE, "admin:admin").status);
			Answer page = TestHost.get("stage=EPaymentDetails&returnURL=ExampleReturn", "admin:admin");

			assertEquals(200, page.status);
			assertTrue(page.body.contains("onload=\"document.forms[0].submit()\""));
			assertTrue(page.body.contains("<form method=\"post\" action=\"https://localhost:8445/servlet/pvtn\" target=\"_self\">"));
			for (Matcher field = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page.body); field.find();)
				form.put(field.group(1), field.group(2).replace("&amp;", "&"));
		} finally {
			CookieHandler.setDefault(null);
		}
		assertEquals("[A030, A001, C007, A105, A061, C012, C013]", form.keySet().toString());
		assertTrue(form.get("C012").endsWith("/page?stage=ExampleReturn&processPayment=true"));

		// The TPA Virtual server accepts the form's key and sends the paying customer back to C012
		assertEquals(200, post("https://localhost:8445/servlet/pvtn", form));
		assertEquals(form.get("C012"), TPAVirtualGateway.pay(form.get("C007")));
	}

	@Test
	public void aPaidPaymentIsAuthorisedPaidAndProcessed() throws Exception {
		EcommercePayments payment = start("TPA-PAID", null);

		sendForm(payment);
		assertEquals(RETURN_URL, TPAVirtualGateway.pay(payment.getSecurityToken()));
		payment = tpa.processWebPayment(payment.getBusinessId(), null, null);

		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertTrue(payment.getTransactionId().matches("\\d{6}"));
		assertNotNull(payment.getTransactionDate());
	}

	@Test
	public void aCancelledAuthorisationFails() throws Exception {
		EcommercePayments payment = start("TPA-CANCELLED", null);
		TPAVirtualActions actions = new TPAVirtualActions(TPAVirtualConfigurations.getInstance(null));

		sendForm(payment);
		TPAVirtualGateway.pay(payment.getSecurityToken());
		assertEquals("2", actions.executeAutorizacaoPagamento(payment).getResponseValues().get("C016"));
		assertEquals("4", actions.executeCancelamentoAutorizacao(payment).getResponseValues().get("C016"));
		payment = tpa.processWebPayment(payment.getBusinessId(), null, null);

		assertEquals(PaymentStatus.F.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("Authorization canceled"));
	}

	@Test
	public void anIgnoredErrorCodeLeavesThePaymentWaitingAnotherFailsIt() throws Exception {
		// 999: the customer did not reach the form
		EcommercePayments payment = tpa.processWebPayment(start("TPA-ERRORS", null).getBusinessId(), null, null);
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("999 - "));

		// 998, one of the settings' extraErrorCodesToIgnore: the customer has not yet answered the form
		sendForm(payment);
		payment = tpa.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("998 - "));

		// 100: the customer declined
		TPAVirtualGateway.decline(payment.getSecurityToken());
		payment = tpa.processWebPayment(payment.getBusinessId(), null, null);
		assertEquals(PaymentStatus.F.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("100 - "));
	}

	@Test
	public void aCodeIgnoredByOneConfigurationFailsThePaymentOfAnotherThatDoesNotIgnoreIt() throws Exception {
		Properties settings = PropertiesConfigurations.getSettings();
		for (String key: settings.stringPropertyNames())
			if (key.startsWith("dif2/ECommerce/TPAVirtual/") && !key.endsWith("/extraErrorCodesToIgnore"))
				settings.setProperty(key.replace("TPAVirtual/", "TPAVirtual/NOEXTRA/"), settings.getProperty(key));
		EcommercePayments ignoring = start("TPA-CONFIGURATIONS", null);
		EcommercePayments failing = start("TPA-CONFIGURATIONS", "NOEXTRA");

		// 998: the customer has not yet answered the form
		sendForm(ignoring);
		sendForm(failing);
		assertEquals(PaymentStatus.W.name(), tpa.processWebPayment(ignoring.getBusinessId(), null, null).getStatus());
		assertEquals(PaymentStatus.F.name(), tpa.processWebPayment(failing.getBusinessId(), null, null).getStatus());
	}
}
