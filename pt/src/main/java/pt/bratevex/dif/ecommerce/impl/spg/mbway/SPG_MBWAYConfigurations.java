/*
 * Holds the endpoint settings for one configuration id: homologation and production URLs, the
 * production flag, a test mode and extra error codes. getInstance reads each id once through the
 * IConfigurations implementation from DIFIoCRegistry and caches it. The annotated getters declare
 * default values, and a list of allowed values, for that reader.
 */
package pt.bratevex.dif.ecommerce.impl.spg.mbway;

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
@ConfigSectionID(SPG_MBWAYConfigurations.SECTION_ID)
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/MB WAY/SPG")
public class SPG_MBWAYConfigurations {

    public static final String SECTION_ID = "ECommerce/SPG/MBWAY";
    /**
     * Cache keyed by configuration id, including a null key for the default entry. Nothing here
     * removes entries, so each id is read from configuration only once per class load.
     */
    private static Map<String, SPG_MBWAYConfigurations> configurations = new HashMap<String, SPG_MBWAYConfigurations>();
    private String             extraErrorCodesToIgnore;
    private String             homologationModeURL;
    private Boolean            productionMode;
    private String             productionModeURL;
    private String             testMode;

    @ConfigIgnore
	public static synchronized SPG_MBWAYConfigurations getInstance(String configurationId) throws ConfigurationException {
		if (!configurations.containsKey(configurationId)) {
            if (configurationId == null) {
			    configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SPG_MBWAYConfigurations.class));
            } else {
				String configsPath = SECTION_ID + "/" + configurationId;
                configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(
						"dif2", configsPath, SPG_MBWAYConfigurations.class));
            }
        }

		return configurations.get(configurationId);
    }


    public String getExtraErrorCodesToIgnore() {
		return extraErrorCodesToIgnore;
	}

	public void setExtraErrorCodesToIgnore(String extraErrorCodesToIgnore) {
		this.extraErrorCodesToIgnore = extraErrorCodesToIgnore;
	}


	@ConfigDefault(value="https://spg.qly.site1.sibs.pt/api/v2/payments")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}


	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}


	/**
	 * The default of false sends ECommerceSPG2MBWAYImpl to the homologation URL unless production
	 * mode is switched on.
	 */
	@ConfigDefault(value="false")
	public Boolean getProductionMode() {
		return productionMode;
	}


	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}


	@ConfigDefault(value="https://api.sibspayments.com/api/v2/payments")
	public String getProductionModeURL() {
		return productionModeURL;
	}


	public void setProductionModeURL(String productionModeURL) {
		this.productionModeURL = productionModeURL;
	}

	/**
	 * The default is INTERNAL, and the allowed values are INTERNAL and EXTERNAL.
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
