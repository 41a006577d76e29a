/*
 * Holds the MB WAY settings that ECommerceMBWAYImpl reads: the two endpoint URLs, the production
 * switch, the test mode and extra result codes to ignore. getInstance loads one instance per
 * configuration id through the configuration service registered in DIFIoCRegistry and keeps it for
 * later calls. A null id reads the class's own section, while any other id reads the
 * "ECommerce/MBWAY/<id>" path under "dif2".
 */
package pt.bratevex.dif.ecommerce.mbway;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigLOVValues;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

@ConfigID(value = "dif2")
@ConfigSectionID(value = "ECommerce/MBWAY")
@ConfigVirtualPathForNode(value = "dif2/Integrations/E Commerce/MB WAY/SIBS OPP")
public class MBWAYConfigurations {

	/**
	 * Cache of loaded settings; HashMap accepts the null key, so the default configuration is
	 * cached like any other.
	 */
	private static Map<String, MBWAYConfigurations>	configurations	= new HashMap<String, MBWAYConfigurations>();

	@ConfigIgnore
	public static synchronized MBWAYConfigurations getInstance(String configurationId) throws ConfigurationException {

		// The check uses containsKey, so an id is read only on its first call even if the loaded
		// value was null.
		if (!configurations.containsKey(configurationId)) {
			if (configurationId == null) {
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
						.readConfiguration(MBWAYConfigurations.class));
			} else {
				String configsPath = "ECommerce/MBWAY/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
						.readConfiguration("dif2", configsPath, MBWAYConfigurations.class));
			}
		}

		return configurations.get(configurationId);
	}
	
	/**
	 * Comma-separated list of extra result codes that ECommerceMBWAYImpl adds to its built-in
	 * ignore set.
	 */
	private String	extraErrorCodesToIgnore;
	private String	homologationModeURL;
	/**
	 * Chooses which URL is used; when false the homologation URL is used and testMode and the QLY
	 * environment flag are sent as well.
	 */
	private Boolean	productionMode;
	private String	productionModeURL;
	private String	testMode;
	
	public String getExtraErrorCodesToIgnore() {
		return extraErrorCodesToIgnore;
	}

	public void setExtraErrorCodesToIgnore(String extraErrorCodesToIgnore) {
		this.extraErrorCodesToIgnore = extraErrorCodesToIgnore;
	}

	@ConfigDefault("https://test.onlinepayments.pt/v1/payments")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}

	@ConfigDefault("false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}

	@ConfigDefault("https://onlinepayments.pt/v1/payments")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	public void setProductionModeURL(String productionModeURL) {
		this.productionModeURL = productionModeURL;
	}

	/**
	 * Sent as the testMode parameter in homologation mode only; the listed values are INTERNAL and
	 * EXTERNAL.
	 */
	@ConfigDefault("INTERNAL")
	@ConfigLOVValues("INTERNAL=INTERNAL,EXTERNAL=EXTERNAL")
	public String getTestMode() {
		return testMode;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

}
