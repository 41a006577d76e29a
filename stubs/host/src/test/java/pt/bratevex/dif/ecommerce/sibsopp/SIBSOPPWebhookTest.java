package pt.bratevex.dif.ecommerce.sibsopp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.host.DIFHost;
import pt.bratevex.dif.host.gateways.SIBSOPPGateway;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentRules;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The SIBS OPP webhook, stage EPaymentSIBSOPPDetails, receiving the gateway's notifications
 */
public class SIBSOPPWebhookTest {

	private static Server host;
	private static String webhook;
	private static IECommerce<?> card;

	@BeforeClass
	public static void start() throws Exception {
		SIBSOPPProcessorsTest.start();
		host = DIFHost.start(0);
		webhook = "http://localhost:" + DIFHost.getPort(host) + "/page?stage=EPaymentSIBSOPPDetails";
		SIBSOPPGateway.setWebhook(webhook, PropertiesConfigurations.getSettings().getProperty("dif2/ECommerce/SIBSOPPAuthentication/webHookKey"));
		card = ECommerceFactory.getImplementation("ECOMMERCE_SIBSOPP", null);
	}

	@AfterClass
	public static void stop() throws Exception {
		SIBSOPPGateway.setWebhook(null, null);
		host.stop();
	}

	@Test
	public void thePaymentsNotificationProcessesIt() throws Exception {
		EcommercePayments payment = SIBSOPPProcessorsTest.start(card, "WEBHOOK");

		SIBSOPPGateway.pay(payment.getSecurityToken());
		assertEquals(PaymentStatus.P.name(), PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId()).getStatus());
	}

	@Test
	public void theNotificationOfAnMBWAYPaymentWhoseBusinessIDHasAnAmpersandProcessesIt() throws Exception {
		EcommercePayments payment = SIBSOPPProcessorsTest.start(ECommerceFactory.getImplementation("ECOMMERCE_MBWAY", null), "M&W", "NrAdesaoMBWAY", "912345678");

		SIBSOPPGateway.accept(payment.getSecurityToken());
		assertEquals(PaymentStatus.P.name(), PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId()).getStatus());
	}

	@Test
	public void theTestNotificationIsAnsweredAndTouchesNothing() throws Exception {
		EcommercePayments payment = SIBSOPPProcessorsTest.start(card, "WEBHOOK-TEST");

		assertEquals(HttpURLConnection.HTTP_OK, SIBSOPPGateway.sendTestNotification());
		EcommercePayments stored = PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId());
		assertEquals(PaymentStatus.W.name(), stored.getStatus());
		assertEquals(payment.getStatusMessage(), stored.getStatusMessage());
	}

	@Test
	public void aNotificationWithABlankHeaderFails() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(webhook).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("X-Initialization-Vector", " ");
		connection.setRequestProperty("X-Authentication-Tag", "00112233445566778899AABBCCDDEEFF");
		try (OutputStream out = connection.getOutputStream()) {
			out.write("encryptedBody=00112233".getBytes(StandardCharsets.US_ASCII));
		}
		assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, connection.getResponseCode());
		assertTrue(IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8).contains("x-initialization-vector"));
	}
}
