/*
 * Holds the SIBS OPP authentication settings and caches one settings object per configuration id
 * in a static map. getInstance reads an id's settings through the IConfigurations implementation
 * from DIFIoCRegistry on the first request, then returns the cached object on later calls. The
 * getters' annotations give each setting its default value.
 */
package pt.bratevex.dif.ecommerce.sibsopp;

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
@ConfigSectionID(value = "ECommerce/SIBSOPPAuthentication")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/SIBS OPP Authentication")
public class SIBSOPPAuthenticationConfigurations {

	public static final String SIBS_OPP_APPID = "sibsoppapplication";
	
	/**
	 * Keyed by configuration id. HashMap allows a null key, so the default configuration is cached
	 * under null. Only the synchronized getInstance touches this map, which keeps concurrent first
	 * reads from racing.
	 */
	private static Map<String, SIBSOPPAuthenticationConfigurations> configurations = new HashMap<String, SIBSOPPAuthenticationConfigurations>();

	private String authenticationEntityId;
	private String bearer;
	private String webHookKey;
	private Integer retryIntervalInSeconds;
	private Integer totalRetries;
	private Boolean useMoreThatOneWebHookConfigurationId;
	private String webHookLogMode;

	@ConfigIgnore
	public static synchronized SIBSOPPAuthenticationConfigurations getInstance(String configurationId) throws ConfigurationException {
		if (!configurations.containsKey(configurationId)) {
			// A null id reads the section named by the class annotations. Any other id reads a
			// sub-node of it in "dif2": for example, "shopA" reads
			// "ECommerce/SIBSOPPAuthentication/shopA".
			if (configurationId == null) {
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SIBSOPPAuthenticationConfigurations.class));
			} else {
				String configsPath = "ECommerce/SIBSOPPAuthentication/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath, SIBSOPPAuthenticationConfigurations.class));
			}
		}
	
		// If readConfiguration throws, nothing is put in the map, so the next call for that id
		// tries the read again.
		return configurations.get(configurationId);
	}

	@ConfigDefault(value="")
	public String getAuthenticationEntityId() {
		return authenticationEntityId;
	}

	public void setAuthenticationEntityId(String authenticationEntityId) {
		this.authenticationEntityId = authenticationEntityId;
	}

	@ConfigDefault(value="")
	public String getBearer() {
		return bearer;
	}

	public void setBearer(String bearer) {
		this.bearer = bearer;
	}

	/**
	 * Defaults to 2 seconds.
	 */
	@ConfigDefault(value="2")
	public Integer getRetryIntervalInSeconds() {
		return retryIntervalInSeconds;
	}

	public void setRetryIntervalInSeconds(Integer retryIntervalInSeconds) {
		this.retryIntervalInSeconds = retryIntervalInSeconds;
	}

	/**
	 * Defaults to 5 retries.
	 */
	@ConfigDefault(value="5")
	public Integer getTotalRetries() {
		return totalRetries;
	}

	public void setTotalRetries(Integer totalRetries) {
		this.totalRetries = totalRetries;
	}

	@ConfigDefault(value="false")
	public Boolean getUseMoreThatOneWebHookConfigurationId() {
		return useMoreThatOneWebHookConfigurationId;
	}

	public void setUseMoreThatOneWebHookConfigurationId(Boolean useMoreThatOneWebHookConfigurationId) {
		this.useMoreThatOneWebHookConfigurationId = useMoreThatOneWebHookConfigurationId;
	}

	@ConfigDefault(value="")
	public String getWebHookKey() {
		return webHookKey;
	}

	public void setWebHookKey(String webHookKey) {
		this.webHookKey = webHookKey;
	}
	
	/**
	 * Accepts only NONE, ERROR or ALL as its values, and defaults to ERROR.
	 */
	@ConfigDefault(value = "ERROR")
	@ConfigLOVValues("NONE=NONE,ERROR=ERROR,ALL=ALL")
	public String getWebHookLogMode() {
		return webHookLogMode;
	}

	public void setWebHookLogMode(String webHookLogMode) {
		this.webHookLogMode = webHookLogMode;
	}
	
}
