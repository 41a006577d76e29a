package pt.bratevex.dif.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenpayConfigurations;
import pt.bratevex.dif.host.TestHost;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentRules;

/**
 * Ifthenpay payment notifications, sent over HTTP to the IfthenpayCallback stage
 */
public class IfthenpayCallbackTest {

	private static String key;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
		key = IfthenpayConfigurations.getInstance(null).getAntiPhishingKey();
	}

	private static String notification(String chave, String referencia, String valor) {
		return "stage=IfthenpayCallback&chave=" + chave + "&entidade=11111&referencia=" + referencia + (valor == null ? "" : "&valor=" + valor)
				+ "&datahorapag=" + URLEncoder.encode("17-12-2026 10:00:00", StandardCharsets.UTF_8);
	}

	@Test
	public void aNotificationRecordsThePaymentOnce() throws Exception {
		assertEquals(200, TestHost.get(notification(key, "123456789", "10,50"), null).status);

		List<EcommercePayments> payments = PaymentRules.getInstance().getPaymentRecordsForBusinessId("ITPAY:EXAMPLE-11111-123456789");
		assertEquals(1, payments.size());
		assertEquals("ECOMMERCE_IFTHENPAY", payments.get(0).getEcommerceProcessor());
		assertEquals(0, new BigDecimal("10.50").compareTo(payments.get(0).getPaymentValue()));
		assertEquals(PaymentStatus.P.name(), payments.get(0).getStatus());

		assertEquals(200, TestHost.get(notification(key, "123456789", "10,50"), null).status);
		assertEquals(1, PaymentRules.getInstance().getPaymentRecordsForBusinessId("ITPAY:EXAMPLE-11111-123456789").size());
	}

	@Test
	public void aWrongKeyIsUnauthorizedAndLoggedAndAMissingValueIsABadRequest() throws Exception {
		List<String> errors = new ArrayList<String>();
		Handler handler = new Handler() {

			@Override
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.SEVERE)
					errors.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};

		Logger.getLogger("DIF").addHandler(handler);
		try {
			assertEquals(401, TestHost.get(notification("WRONG", "223456789", "10,50"), null).status);
		} finally {
			Logger.getLogger("DIF").removeHandler(handler);
		}
		assertTrue(errors.toString().contains("[IfthenpayCallback] ValidateCaller: Unauthorized access"));

		assertEquals(400, TestHost.get(notification(key, "323456789", null), null).status);
		assertTrue(PaymentRules.getInstance().getPaymentRecordsForBusinessId("11111-223456789").isEmpty());
		assertTrue(PaymentRules.getInstance().getPaymentRecordsForBusinessId("11111-323456789").isEmpty());
	}
}
