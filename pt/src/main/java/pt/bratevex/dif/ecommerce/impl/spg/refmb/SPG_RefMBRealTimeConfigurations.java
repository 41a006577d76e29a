/*
 * Holds the settings for real-time Multibanco reference payments through the SPG2 API, with one
 * cached instance for each configuration id. getInstance reads an id's settings through the
 * IConfigurations implementation from the IoC registry the first time that id is asked for, and
 * returns the cached object from then on. The getters carry the defaults: production mode off,
 * plus an endpoint for each mode.
 */
package pt.bratevex.dif.ecommerce.impl.spg.refmb;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Settings of the real-time Multibanco reference payments through the SIBS SPG2 API.
 */
@ConfigID("dif2")
@ConfigSectionID(SPG_RefMBRealTimeConfigurations.SECTION_ID)
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/MB/SPG")
public class SPG_RefMBRealTimeConfigurations {

	public static final String SECTION_ID = "ECommerce/SPG/RefMBRealTime";
	/**
	 * Keyed by configuration id, and a null key is allowed. It is only read and written inside the
	 * synchronized getInstance, so each id is read at most once. If readConfiguration throws, put
	 * never runs and nothing is cached for that id.
	 */
	private static Map<String, SPG_RefMBRealTimeConfigurations> configurations = new HashMap<String, SPG_RefMBRealTimeConfigurations>();
	private String             entity;
	private String             homologationModeURL;
	private Boolean            productionMode;
	private String             productionModeURL;

	@ConfigIgnore
	public static synchronized SPG_RefMBRealTimeConfigurations getInstance(String configurationId) throws ConfigurationException {
		if (!configurations.containsKey(configurationId)) {
			// A null id reads the section root. Any other id reads a subsection, e.g. "abc" reads
			// "ECommerce/SPG/RefMBRealTime/abc".
			if (configurationId == null) {
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SPG_RefMBRealTimeConfigurations.class));
			} else {
				String configsPath = SECTION_ID + "/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(
						"dif2", configsPath, SPG_RefMBRealTimeConfigurations.class));
			}
		}

		// Every caller of the same id gets this one shared object, so calling a setter on it
		// changes the settings for all later callers of that id.
		return configurations.get(configurationId);
	}

	/**
	 * Multibanco entity the references are generated for.
	 */
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	@ConfigDefault(value="https://spg.qly.site1.sibs.pt/api/v2/payments")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}

	/**
	 * Declared as Boolean rather than boolean, so an unset value is null until the configuration
	 * reader applies this default.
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

}
