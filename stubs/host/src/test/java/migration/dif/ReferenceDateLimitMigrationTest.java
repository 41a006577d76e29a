package migration.dif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The migration that copies the reference payments' dateLimit from their payment context
 */
public class ReferenceDateLimitMigrationTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
	}

	private static EcommercePayments insert(String businessId, String processor, String status, String paymentContext) throws Exception {
		EcommercePayments payment = new EcommercePayments();
		payment.setBusinessId(businessId);
		payment.setEcommerceProcessor(processor);
		payment.setStatus(status);
		payment.setPaymentContext(paymentContext);
		return EcommercePayments.getDataSetInstance().insert(payment);
	}

	@Test
	public void copiesTheDateLimitOfWaitingReferencesOnly() throws Exception {
		Properties settings = PropertiesConfigurations.getSettings();
		try (Connection connection = DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"), settings.getProperty("db.password"));
				ResultSet applied = connection.createStatement().executeQuery("SELECT success FROM schema_version WHERE version = '2.8.10.9'")) {
			assertEquals(true, applied.next() && applied.getBoolean(1));
		}
		insert("MIGRATE-1", "ECOMMERCE_SPG2_REFMB", "W", "entity=11111,dateLimit=20-12-2026");
		insert("MIGRATE-2", "ECOMMERCE_SIBSOPP_REFMB_REALTIME", "R", "dateLimit=21-12-2026,amount=10.00");
		insert("MIGRATE-3", "ECOMMERCE_SPG2_REFMB", "P", "dateLimit=22-12-2026");
		insert("MIGRATE-4", "ECOMMERCE_SIBSOPP", "W", "dateLimit=23-12-2026");

		new V2_8_10_9__migrateEcommerceReferenceDatelimit().migrate(null);

		assertEquals(DateUtils.stringToSimpleDate("20-12-2026"), get("MIGRATE-1").getDateLimit());
		assertEquals(DateUtils.stringToSimpleDate("21-12-2026"), get("MIGRATE-2").getDateLimit());
		assertNull(get("MIGRATE-3").getDateLimit());
		assertNull(get("MIGRATE-4").getDateLimit());
	}

	private static EcommercePayments get(String businessId) throws Exception {
		return EcommercePayments.getDataSetInstance().query().equals("businessId", businessId).singleValue();
	}
}
