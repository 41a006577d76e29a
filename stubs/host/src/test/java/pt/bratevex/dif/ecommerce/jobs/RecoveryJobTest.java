package pt.bratevex.dif.ecommerce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleBusiness;
import pt.bratevex.dif.ECommerceFactory;
import pt.bratevex.dif.ecommerce.AbstractECommerceBusinessImpl;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.entities.EPaymentApplication;
import pt.bratevex.dif.ecommerce.entities.sanitycheck.tests.CheckECommerce;
import pt.bratevex.dif.host.TestDatabase;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.model.rules.PaymentRules;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The payments recovery jobs, their failed-payments report and the sanity check
 */
public class RecoveryJobTest {

	private static IECommerceService service;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
		service = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);
	}

	private static EcommercePayments start(String partialBusinessID, int minutesAgo, String creator) throws Exception {
		PaymentRequest request = AbstractECommerceBusinessImpl.getInstance(ExampleBusiness.class).newPaymentRequest(null);
		request.setAmount(new BigDecimal("12.00"));
		EcommercePayments payment = ECommerceFactory.getImplementation("ECOMMERCE_DORLEVIO", null).initWebPayment(request, partialBusinessID);
		payment.setDateCreation(new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L));
		payment.setCreator(creator);
		return service.getEcommercePaymentsDataSet().update(payment);
	}

	private static String status(EcommercePayments payment) throws Exception {
		return PaymentRules.getInstance().getPaymentRecord(payment.getBusinessId()).getStatus();
	}

	@Test
	public void aPassApprovesTheOlderWaitingPaymentsOfBoundBusinesses() throws Exception {
		EcommercePayments old = start("RECOVER", 10, "ExampleBusiness");
		EcommercePayments young = start("RECOVER", 1, "ExampleBusiness");
		EcommercePayments unknownCreator = start("RECOVER", 10, "AnotherBusiness");

		new EPaymentApplication().init();
		assertTrue(AutoRevoverPayment.getRecoverPaymentJob("ECOMMERCE_DORLEVIO").executeEachTime());

		assertEquals(PaymentStatus.P.name(), status(old));
		assertEquals(PaymentStatus.W.name(), status(young));
		assertEquals(PaymentStatus.W.name(), status(unknownCreator));
	}

	@Test
	public void aPassReportsTheFailedPaymentsOnceADay() throws Exception {
		EcommercePayments failed = start("REPORTED", 1, "ExampleBusiness");
		PaymentFlow.getInstance().cancelPayment(failed.getId(), "admin");
		File outbox = new File(PropertiesConfigurations.getSettings().getProperty("dif.mail.outbox"));
		int mails = outbox.exists() ? outbox.list().length : 0;
		AutoRevoverPayment job = new AutoRevoverPayment("ECOMMERCE_DORLEVIO");

		job.executeEachTime();
		job.executeEachTime();

		assertEquals(mails + 1, outbox.list().length);
		String[] names = outbox.list();
		Arrays.sort(names);
		File mail = new File(outbox, names[names.length - 1]);
		String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("To: admin@localhost\nSubject: [Payments Report] DIF - 1 occurrences"));
		assertTrue(text.contains("page?stage=ECommerceExplorer&filterBusinessID=REPORTED-1"));
		assertTrue(PaymentRules.getInstance().getPaymentRecord("REPORTED-1").getSentOnReport());
	}

	@Test
	public void theSanityCheckTellsTheActiveProcessorsAndThePaymentsTable() throws Exception {
		assertTrue(new CheckECommerce().run().contains("Processor ECOMMERCE_REFMB_IMPORT: active"));
		assertTrue(new CheckECommerce().run().stream().anyMatch(line -> line.startsWith("Payments table: answers (")));
	}
}
