/*
 * Checks the defaults read through SEFConfiguration.getInstance(): the server name, the mapping
 * from document codes to SEF type names, and country code conversion between two and three letters
 * in both directions.
 */
package pt.bratevex.alratro.integration.sef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SEFConfigurationTest {

	@Test
	public void defaultsMapTheDocumentTypesAndCountryCodesConvert() throws Exception {
		SEFConfiguration configuration = SEFConfiguration.getInstance();

		assertEquals("ceer.sef.pt", configuration.getServer());
		assertEquals("B", configuration.getTipoDocumentoSEF("4"));
		assertEquals("T", configuration.getTipoDocumentoSEF("3"));
		// A code with no mapping gives null rather than an exception.
		assertNull(configuration.getTipoDocumentoSEF("9"));
		assertEquals("PRT", configuration.getISO2CountryCodeToIso3CountryCode("PT"));
		assertEquals("ES", configuration.getISO3CountryCodeToIso2CountryCode("ESP"));
	}
}
