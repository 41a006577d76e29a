package pt.bratevex.dif.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.ecommerce.GeneralConfigurations;

/**
 * The program served over HTTP: information pages and access to stages
 */
public class HostTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	@Test
	public void informationPagesRenderTheirViews() throws Exception {
		TestHost.Answer security = TestHost.get(GeneralConfigurations.getInstance().getSecurityAndPrivacyURL().replace("page?", ""), null);
		TestHost.Answer terms = TestHost.get(GeneralConfigurations.getInstance().getTermAndConditionsURL().replace("page?", ""), null);

		assertEquals(200, security.status);
		assertTrue(security.body.contains("<h1>Security and Privacy</h1>"));
		assertEquals(200, terms.status);
		assertTrue(terms.body.contains("<h1>Terms and Conditions</h1>"));
	}

	@Test
	public void administrationStagesNeedASignedInAdministrator() throws Exception {
		assertEquals(401, TestHost.get("stage=ECommerceExplorer&event=getJobID&filterGateway=ECOMMERCE_PAYPAL", null).status);
		assertEquals(401, TestHost.get("stage=ECommerceExplorer&event=getJobID&filterGateway=ECOMMERCE_PAYPAL", "admin:wrong").status);
		assertEquals(403, TestHost.get("stage=ECommerceExplorer&event=getJobID&filterGateway=ECOMMERCE_PAYPAL", "user:user").status);

		TestHost.Answer jobID = TestHost.get("stage=ECommerceExplorer&event=getJobID&filterGateway=ECOMMERCE_PAYPAL", "admin:admin");

		assertEquals(200, jobID.status);
		assertTrue(jobID.body.matches("\\d+"));
	}

}
