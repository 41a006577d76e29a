/*
 * Holds per-configuration settings for Multibanco references: gateway URLs, the production switch,
 * the test mode and extra error codes to ignore. getInstance reads each configuration id once
 * through the registered IConfigurations implementation and caches the object in a static map, so
 * later calls return the same instance.
 */
package pt.bratevex.dif.ecommerce.refmb.sibsrealtime;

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

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SIBSRefMBRealTime")
@ConfigVirtualPathForNode(value = "dif2/Integrations/E Commerce/MB/SIBS OPP")
public class SIBSOPPRefMBRealTimeConfigurations {

	/**
	 * Entries are never evicted; HashMap accepts a null key, so the null id is cached like any
	 * other.
	 */
	private static Map<String, SIBSOPPRefMBRealTimeConfigurations> configurations = new HashMap<>();
	
	@ConfigIgnore
	public static synchronized SIBSOPPRefMBRealTimeConfigurations getInstance(String configurationId) throws ConfigurationException {
		// The check and the put run under the class lock, so concurrent first calls for one id
		// read the configuration only once.
		if (!configurations.containsKey(configurationId)) {
			// A null id reads by class alone. Any other id reads the path under "dif2", for
			// example "shopA" gives "ECommerce/RefMBSIBSRealTime/shopA".
			if (configurationId == null) {
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SIBSOPPRefMBRealTimeConfigurations.class));
			} else {
				String configsPath = "ECommerce/RefMBSIBSRealTime/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath, SIBSOPPRefMBRealTimeConfigurations.class));
			}
		}
		return configurations.get(configurationId); 
	}
	
	/**
	 * Raw text holding one code or a comma-separated list, parsed by getErrorCodesToIgnore.
	 */
	private String extraErrorCodesToIgnore;	
	private String homologationModeURL;
	private Long limitDaysToPay;
	/**
	 * Chooses the production or homologation URL in both doInit and doProcess. When false,
	 * testMode and the QLY environment parameter are also sent.
	 */
	private Boolean productionMode;
	private String productionModeURL;
	private String testMode;

	public String getExtraErrorCodesToIgnore() {
		return extraErrorCodesToIgnore;
	}

	public void setExtraErrorCodesToIgnore(String extraErrorCodesToIgnore) {
		this.extraErrorCodesToIgnore = extraErrorCodesToIgnore;
	}

	/**
	 * The URL must contain "/payments" for doProcess to rewrite it into the query endpoint.
	 */
	@ConfigDefault(value = "https://test.onlinepayments.pt/v1/payments")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}

	/**
	 * Days a generated reference stays payable, counted from now. When not set, the reference
	 * stays payable for 2 days from its initial date.
	 */
	public Long getLimitDaysToPay() {
		return limitDaysToPay;
	}

	public void setLimitDaysToPay(Long limitDaysToPay) {
		this.limitDaysToPay = limitDaysToPay;
	}

	@ConfigDefault(value = "false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}

	@ConfigDefault(value = "https://onlinepayments.pt/v1/payments")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	public void setProductionModeURL(String productionModeURL) {
		this.productionModeURL = productionModeURL;
	}

	/**
	 * Sent only when productionMode is false.
	 */
	@ConfigDefault(value = "INTERNAL" )
	@ConfigLOVValues(values = "INTERNAL=INTERNAL,EXTERNAL=EXTERNAL")
	public String getTestMode() {
		return testMode;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

}
