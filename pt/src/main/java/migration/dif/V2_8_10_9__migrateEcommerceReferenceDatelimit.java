package migration.dif;

import com.googlecode.flyway.core.api.MigrationVersion;
import com.googlecode.flyway.core.api.migration.MigrationInfoProvider;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

public class V2_8_10_9__migrateEcommerceReferenceDatelimit implements JdbcMigration, MigrationInfoProvider {

	@Override
	public String getDescription() {
		return "Set the dateLimit for references mb payments from payment context";
	}

	@Override
	public MigrationVersion getVersion() {
		return MigrationVersion.fromVersion("2.8.10.9");
	}

	@SuppressWarnings("all")
	@Override
	public void migrate(Connection connection) throws Exception {

		Session session = DIFRepositoryFactory.getSession();

		session.beginTransaction();

		Query<EcommercePayments> ecommercePaymentsQuery = EcommercePayments.getDataSetInstance().query();

		ecommercePaymentsQuery.in("ecommerceProcessor", "ECOMMERCE_SPG2_REFMB,ECOMMERCE_SIBSOPP_REFMB_REALTIME");

		// Status W or R, joined into the comma separated value list that the IN filter takes.
		ecommercePaymentsQuery.addFilter(
			new Filter(EcommercePayments.Fields.STATUS.toString(), FilterType.IN, PaymentStatus.W.name() + "," + PaymentStatus.R.name() ));

		ecommercePaymentsQuery.addFilter(
			new Filter(EcommercePayments.Fields.ECOMMERCEPROCESSOR.toString(), FilterType.IN, "ECOMMERCE_SPG2_REFMB,ECOMMERCE_SIBSOPP_REFMB_REALTIME"));

		List<EcommercePayments> ecommercePaymentsList = ecommercePaymentsQuery.asList();

		// Payments whose context is blank keep their current dateLimit.
		for (EcommercePayments ecommercePayment : ecommercePaymentsList) {
			String paymentContext = ecommercePayment.getPaymentContext();

			if (StringUtils.isNotBlank(paymentContext)) {
				// The payment context is a comma separated list of key=value pairs
				String[] splitPaymentContext = paymentContext.split(",");

				for (String split : splitPaymentContext) {

					// Only the first entry containing dateLimit is used, because the break below
					// leaves the loop after a successful parse.
					if (split.contains("dateLimit")) {
						// Dropping the key prefix leaves the raw value, so an entry dateLimit=X
						// passes X to the parser.
						String expirationDateAsString = split.replace("dateLimit=", "");
						
						try {
							Date expirationDate = DateUtils.stringToSimpleDate(expirationDateAsString);
							Calendar expirationDateAsCalendar = Calendar.getInstance();
							expirationDateAsCalendar.setTime(expirationDate);
							ecommercePayment.setDateLimit(expirationDateAsCalendar.getTime());
							break;
						} catch (ParseException e) {
							// A malformed date ends the whole migration with an unchecked
							// exception, so the commit below is never reached.
							throw new RuntimeException(e);
						}
					}
				}
			}
		}

		// The commit runs only after every matched payment has been processed.
		session.getTransaction().commit();
	}
}
