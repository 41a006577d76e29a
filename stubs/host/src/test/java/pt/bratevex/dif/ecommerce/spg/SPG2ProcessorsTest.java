package pt.bratevex.dif.ecommerce.spg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.refmb.sibsrealtime.SIBSOPPRefMBRealTimeConfigurations;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.host.gateways.SPG2Gateway;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.dif.utils.jobs.JobExecutionRecord;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentRules;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The SPG2 processors (MB WAY, Multibanco reference, card) against the SPG2 gateway stand-in, and
 * the switch of the SIBS OPP processors to them
 */
public class SPG2ProcessorsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
		SPG2Gateway.start(8444);
	}

	static IECommerce<?> processor(String id) {
		return DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, id);
	}

	/**
	 * Starts a payment of the example business with the processor, its payment context given as keys and values
	 */
	static EcommercePayments start(String processor, String partialBusinessID, String amount, String... context) throws PaymentException {
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);

		request.setAmount(new BigDecimal(amount));
		for (int i = 0; i < context.length; i += 2)
			request.getPaymentContext().put(context[i], context[i + 1]);
		return processor(processor).initWebPayment(request, partialBusinessID);
	}

	static EcommercePayments process(EcommercePayments payment, JobExecution job) throws PaymentException {
		return processor(payment.getEcommerceProcessor()).processWebPayment(payment.getBusinessId(), null, null, job);
	}

	@Test
	public void activeSPGConfigurationsSwitchTheSIBSProcessorsToSPG2() {
		String[][] switches = { { "ECOMMERCE_MBWAY", "ECOMMERCE_SPG2_MBWAY" }, { "ECOMMERCE_SIBSOPP_REFMB_REALTIME", "ECOMMERCE_SPG2_REFMB" },
				{ "ECOMMERCE_SIBSOPP", "ECOMMERCE_SPG2_CREDIT_CARD" } };

		PropertiesConfigurations.getSettings().setProperty("dif2/ECommerce/SPGAuthentication/SPG2-ON/active", "true");
		for (String[] paymentType: switches) {
			assertEquals(paymentType[1], ECommerceFactory.getImplementation(paymentType[0], "SPG2-ON").getIdentifier());
			assertEquals(paymentType[0], ECommerceFactory.getImplementation(paymentType[0], "SPG2-OFF").getIdentifier());
		}
	}

	@Test
	public void mbwayWaitsForTheCustomerAndEndsByTheStatus() throws Exception {
		EcommercePayments accepted = start("ECOMMERCE_SPG2_MBWAY", "SPGMBWAY", "12.30", "prefixoPais", "00351", "NrAdesaoMBWAY", "912345678");
		EcommercePayments declined = start("ECOMMERCE_SPG2_MBWAY", "SPGMBWAY", "5.00", "prefixoPais", "351", "NrAdesaoMBWAY", "919999999");
		JobExecution job = new JobExecution(null, null, null);

		assertEquals(PaymentStatus.W.name(), accepted.getStatus());
		assertNotNull(accepted.getSecurityToken());
		assertEquals(PaymentStatus.W.name(), process(accepted, job).getStatus());

		SPG2Gateway.pay(accepted.getBusinessId());
		SPG2Gateway.decline(declined.getBusinessId());
		accepted = process(accepted, job);
		assertEquals(PaymentStatus.P.name(), accepted.getStatus());
		assertEquals(0, new BigDecimal("12.30").compareTo(accepted.getPaymentValue()));
		assertNotNull(accepted.getTransactionDate());
		assertEquals(PaymentStatus.F.name(), process(declined, new JobExecution(null, null, null)).getStatus());

		StringBuilder feedback = new StringBuilder();
		for (JobExecutionRecord line: job.getFeedback())
			feedback.append(line.getFeedback()).append('\n');
		assertTrue(feedback.toString().contains("ECommerceSPG2MBWAYImpl.doProcess responseCode:200"));
		assertTrue(feedback.toString().contains("\"paymentStatus\":\"Success\""));
	}

	@Test
	public void mbwayRefusedByTheGatewayIsNotStarted() throws Exception {
		try {
			start("ECOMMERCE_SPG2_MBWAY", "SPGMBWAY-BAD", "1.00", "prefixoPais", "351", "NrAdesaoMBWAY", "12");
			fail("An MB WAY payment to a wrong phone started");
		} catch (PaymentException e) {
			assertTrue(e.getMessage().contains("Invalid customerPhone 351#12"));
		}
		EcommercePayments record = PaymentRules.getInstance().getPaymentRecord("SPGMBWAY-BAD-1");
		assertEquals(PaymentStatus.F.name(), record.getStatus());
		assertTrue(record.getStatusMessage().startsWith("The payment was not initialized. Process aborted."));
	}

	@Test
	public void referenceIsKeptWithItsAmountAndLimitAndPaidByTheCustomer() throws Exception {
		EcommercePayments payment = start("ECOMMERCE_SPG2_REFMB", "SPGREF", "25", "dateInit", DateUtils.simpleDateToString(new Date()));
		Long days = SIBSOPPRefMBRealTimeConfigurations.getInstance(null).getLimitDaysToPay();
		Calendar limit = Calendar.getInstance();
		String reference = payment.getPaymentContext().replaceAll(".*reference=(\\d+).*", "$1");

		limit.add(Calendar.DAY_OF_MONTH, days == null ? 2 : days.intValue());
		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getPaymentContext(), payment.getPaymentContext().matches("dateInit=[-0-9]+,reference=\\d{9},amount=25.00"));
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(limit.getTime()) + " 23:59:59",
				new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(payment.getDateLimit()));

		SPG2Gateway.pay(reference);
		assertEquals(PaymentStatus.P.name(), process(payment, new JobExecution(null, null, null)).getStatus());
	}

	/**
	 * A gateway that answers every call with return status 000 and a blank description, the first
	 * status query with InProcessing and the next ones with Success
	 *
	 * @return its payments API's URL
	 */
	private static String blankDescriptionGateway() throws Exception {
		String success = "{\"returnStatus\":{\"statusCode\":\"000\",\"statusMsg\":\"Success\",\"statusDescription\":\"\"},\"transactionID\":\"T1\",\"transactionSignature\":\"S1\","
				+ "\"amount\":{\"value\":5.00,\"currency\":\"EUR\"},\"execution\":{\"endTime\":\"2026-01-05T10:00:00.000\"},\"paymentReference\":{\"entity\":\"24000\",\"reference\":\"123456789\",\"amount\":{\"value\":5.00,\"currency\":\"EUR\"}},";
		AtomicInteger statusQueries = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);

		server.createContext("/api/v2/payments", exchange -> {
			boolean status = exchange.getRequestURI().getPath().endsWith("/status");
			byte[] body = (success + "\"paymentStatus\":\"" + (!status ? "Pending" : statusQueries.getAndIncrement() == 0 ? "InProcessing" : "Success") + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/api/v2/payments";
	}

	@Test
	public void aBlankCheckoutDescriptionStillSendsThePurchaseAndTheReferenceIsAskedAgainWhileInProcessing() throws Exception {
		Properties settings = PropertiesConfigurations.getSettings();
		String url = blankDescriptionGateway();
		settings.setProperty("dif2/ECommerce/SPG/MBWAY/BLANK/homologationModeURL", url);
		settings.setProperty("dif2/ECommerce/SPG/RefMBRealTime/BLANK/homologationModeURL", url);
		for (String key: new String[] { "XIBMClientId", "bearer", "terminalId" })
			settings.setProperty("dif2/ECommerce/SPGAuthentication/BLANK/" + key, settings.getProperty("dif2/ECommerce/SPGAuthentication/" + key));
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);
		request.setAmount(new BigDecimal("5.00"));
		request.getPaymentContext().put("prefixoPais", "351");
		request.getPaymentContext().put("NrAdesaoMBWAY", "912345678");
		request.getPaymentContext().put("dateInit", DateUtils.simpleDateToString(new Date()));

		EcommercePayments mbway = processor("ECOMMERCE_SPG2_MBWAY").initWebPayment(request, "SPGBLANK", "BLANK");
		assertTrue(mbway.getStatusMessage(), mbway.getStatusMessage().contains("/T1/mbway-id/purchase"));
		EcommercePayments reference = processor("ECOMMERCE_SPG2_REFMB").initWebPayment(request, "SPGBLANK", "BLANK");
		assertTrue(reference.getPaymentContext(), reference.getPaymentContext().contains("reference=123456789"));
		assertEquals(PaymentStatus.P.name(), process(reference, new JobExecution(null, null, null)).getStatus());
	}

	@Test
	public void cardRedirectsToTheFormOfItsCheckoutAndIsPaidThere() throws Exception {
		EcommercePayments payment = start("ECOMMERCE_SPG2_CREDIT_CARD", "SPGCARD", "40.00");
		String form = "https://localhost:8444" + SPG2Gateway.WIDGET + "?id=";

		assertEquals(PaymentStatus.W.name(), payment.getStatus());
		assertTrue(payment.getRedirectUrl(), payment.getRedirectUrl().startsWith(form));

		SPG2Gateway.pay(payment.getRedirectUrl().substring(form.length()));
		assertEquals(PaymentStatus.P.name(), process(payment, new JobExecution(null, null, null)).getStatus());
	}
}
