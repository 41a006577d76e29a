package pt.bratevex.dif.ecommerce.spg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.host.DIFHost;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.host.gateways.SPG2Gateway;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.model.rules.PaymentRules;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The SPG2 gateway's webhook notifications, received by the stage EPaymentSPGDetails of the program
 */
public class SPG2WebhookTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
		SPG2Gateway.start(8444);
		PropertiesConfigurations.getSettings().setProperty("spg2.webhookURL",
				"http://localhost:" + DIFHost.getPort(DIFHost.start(0)) + "/page?stage=EPaymentSPGDetails&event=processWebhook");
	}

	private static JsonObject answer(String webhookAnswer) {
		JsonObject answer = JsonParser.parseString(webhookAnswer).getAsJsonObject();

		assertEquals("Success", answer.get("statusMsg").getAsString());
		assertEquals("200", answer.get("statusCode").getAsString());
		return answer;
	}

	@Test
	public void theNotificationOfAPaidPaymentProcessesIt() throws Exception {
		EcommercePayments payment = SPG2ProcessorsTest.start("ECOMMERCE_SPG2_MBWAY", "SPGHOOK", "8.00", "prefixoPais", "351", "NrAdesaoMBWAY", "912345678");

		SPG2Gateway.pay(payment.getBusinessId());
		assertNotNull(answer(SPG2Gateway.sendWebhook(payment.getBusinessId())).get("notificationID").getAsString());
		assertEquals(PaymentStatus.P.name(), PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId()).getStatus());
	}

	@Test
	public void theTestNotificationIsAnsweredWithoutALookup() throws Exception {
		assertNotNull(answer(SPG2Gateway.sendWebhookTest()).get("notificationID"));
	}

	@Test
	public void aFailedPaymentWithATokenIsProcessedAgain() throws Exception {
		EcommercePayments payment = SPG2ProcessorsTest.start("ECOMMERCE_SPG2_MBWAY", "SPGHOOK-F", "3.00", "prefixoPais", "351", "NrAdesaoMBWAY", "912345678");

		PaymentFlow.getInstance().cancelPaymentByBusinessID(payment.getBusinessId(), "admin");
		SPG2Gateway.pay(payment.getBusinessId());
		answer(SPG2Gateway.sendWebhook(payment.getBusinessId()));
		payment = PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId());
		assertEquals(PaymentStatus.P.name(), payment.getStatus());
		assertTrue(payment.getStatusMessage().contains("Status record changed from Failed to Waiting, because of SIBS web hook call."));
	}

	@Test
	public void logModeAllWritesEveryCallToTheErrorLog() throws Exception {
		List<String> errors = new ArrayList<String>();
		Handler handler = new Handler() {

			@Override
			public void publish(LogRecord record) {
				errors.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};

		String logMode = SIBSOPPAuthenticationConfigurations.getInstance(null).getWebHookLogMode();

		SIBSOPPAuthenticationConfigurations.getInstance(null).setWebHookLogMode("ALL");
		Logger.getLogger("DIF").addHandler(handler);
		try {
			answer(SPG2Gateway.sendWebhookTest());
		} finally {
			Logger.getLogger("DIF").removeHandler(handler);
			SIBSOPPAuthenticationConfigurations.getInstance(null).setWebHookLogMode(logMode);
		}
		assertTrue(errors.toString(), errors.toString().contains("[EPaymentSPGDetails] SIBS Webhook call: Start at"));
	}
}
