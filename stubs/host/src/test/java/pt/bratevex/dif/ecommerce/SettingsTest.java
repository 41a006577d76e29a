package pt.bratevex.dif.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.ecommerce.dorlevio.DorleVioConfigurations;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * Configuration classes read their section, or a configuration's subsection, with their defaults
 */
public class SettingsTest {

	@Test
	public void aConfigurationReadsItsSubsectionAndDefaults() throws Exception {
		PropertiesConfigurations.getSettings().setProperty("dif2/ECommerce/DorleVio/shop2/merchantAccesskey", "KEY-2");
		PropertiesConfigurations.getSettings().setProperty("dif2/ECommerce/DorleVio/shop2/productionMode", "true");

		DorleVioConfigurations shop2 = DorleVioConfigurations.getInstance("shop2");
		assertEquals("KEY-2", shop2.getMerchantAccesskey());
		assertTrue(shop2.getProductionMode());
		assertEquals("https://www.dorlevio.eu/Monext-TEST/Monext.aspx", shop2.getHomologationModeURL());
		assertFalse(GeneralConfigurations.getInstance().getTermAndConditionsURL().isEmpty());
	}
}
