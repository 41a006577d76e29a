/*
 * Holds the SPG authentication settings of the e-commerce integration and hands out one shared
 * instance per configuration id. getInstance asks the IConfigurations implementation from the IoC
 * registry to fill an instance, then keeps it in a static map, so later calls with the same id
 * return the same object without reading again. Each getter carries a ConfigDefault value, and the
 * web-hook log mode also carries its allowed values.
 */
package pt.bratevex.dif.ecommerce.impl.spg;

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
@ConfigSectionID(value = SPGAuthenticationConfigurations.SECTION_ID)
@ConfigVirtualPathForNode(value="dif2/Integrations/E Commerce/SPG Authentication")
public class SPGAuthenticationConfigurations {

	public static final String	SECTION_ID							= "ECommerce/SPGAuthentication";

	/**
	 * Cache keyed by configuration id, null included, since HashMap accepts a null key. Entries
	 * are only added, never removed, so changed settings are not seen by later calls for an id
	 * already loaded.
	 */
	private static Map<String, SPGAuthenticationConfigurations>	configurations	= new HashMap<String, SPGAuthenticationConfigurations>();

	private String		XIBMClientId;
	private Boolean		active;
	private String		authenticationEntityId;
	private Long		authenticationTerminalId;
	private String		bearer;
	private Integer		retryIntervalInSeconds;
	private Integer		terminalId;
	private Integer		totalRetries;
	private Boolean		useMoreThatOneWebHookConfigurationId;
	private String		webHookKey;
	private String		webHookLogMode;
	
	@ConfigIgnore
	public static synchronized SPGAuthenticationConfigurations getInstance(String configurationId) throws ConfigurationException {
		
		if (!configurations.containsKey(configurationId)) {
			
			// A null id reads the section named by the class annotations, the default settings.
			if (configurationId == null) {
				
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
						.readConfiguration(SPGAuthenticationConfigurations.class));
			}
			else {
				
				// Any other id reads a subsection under the same section. For example, id "shopA"
				// gives the path "ECommerce/SPGAuthentication/shopA", read under the "dif2"
				// configuration.
				String configsPath = SECTION_ID + "/" + configurationId;
				
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
						.readConfiguration("dif2", configsPath, SPGAuthenticationConfigurations.class));
				
			}
			
		}

		return configurations.get(configurationId);

	}

	public SPGAuthenticationConfigurations() {
	}

	@ConfigDefault(value="false")
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	@ConfigDefault(value="")
	public String getAuthenticationEntityId() {
		return authenticationEntityId;
	}

	public void setAuthenticationEntityId(String authenticationEntityId) {
		this.authenticationEntityId = authenticationEntityId;
	}

	@ConfigDefault(value="")
	public Long getAuthenticationTerminalId() {
		return authenticationTerminalId;
	}

	public void setAuthenticationTerminalId(Long authenticationTerminalId) {
		this.authenticationTerminalId = authenticationTerminalId;
	}

	@ConfigDefault(value="")
	public String getBearer() {
		return bearer;
	}

	public void setBearer(String bearer) {
		this.bearer = bearer;
	}

	/**
	 * Together with the default of 5 total retries below, this gives up to five attempts spaced
	 * two seconds apart.
	 */
	@ConfigDefault(value="2")
	public Integer getRetryIntervalInSeconds() {
		return retryIntervalInSeconds;
	}

	public void setRetryIntervalInSeconds(Integer retryIntervalInSeconds) {
		this.retryIntervalInSeconds = retryIntervalInSeconds;
	}

	@ConfigDefault(value="")
	public Integer getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Integer terminalId) {
		this.terminalId = terminalId;
	}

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

	@ConfigDefault(value="ERROR")
	@ConfigLOVValues("NONE=NONE,ERROR=ERROR,ALL=ALL")
	public String getWebHookLogMode() {
		return webHookLogMode;
	}

	public void setWebHookLogMode(String webHookLogMode) {
		this.webHookLogMode = webHookLogMode;
	}

	@ConfigDefault(value="")
	public String getXIBMClientId() {
		return XIBMClientId;
	}

	public void setXIBMClientId(String xIBMClientId) {
		XIBMClientId = xIBMClientId;
	}

}
