package pt.bratevex.dif.ecommerce.impl.spg.card;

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
 * Settings of the card payments through the SIBS SPG2 API.
 */
@ConfigID("dif2")
@ConfigSectionID(SPG_CreditCardConfigurations.SECTION_ID)
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/Credit Card/SPG")
public class SPG_CreditCardConfigurations {

	public static final String SECTION_ID = "ECommerce/SPG/CreditCard";
	/**
	 * Caches one instance per configurationId, including the null key that HashMap allows. Entries
	 * are never removed, so each id is read only once per process.
	 */
	private static Map<String, SPG_CreditCardConfigurations> configurations = new HashMap<String, SPG_CreditCardConfigurations>();
	private String             homologationModeURL;
	private String             homologationModeWidgetURL;
	private Boolean            productionMode;
	private String             productionModeURL;
	private String             productionModeWidgetURL;

	@ConfigIgnore
	public static synchronized SPG_CreditCardConfigurations getInstance(String configurationId) throws ConfigurationException {
		if (!configurations.containsKey(configurationId)) {
			// A null id reads the section root. Any other id reads a subsection, e.g. "abc" reads
			// "ECommerce/SPG/CreditCard/abc".
			if (configurationId == null) {
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SPG_CreditCardConfigurations.class));
			} else {
				String configsPath = SECTION_ID + "/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(
						"dif2", configsPath, SPG_CreditCardConfigurations.class));
			}
		}

		return configurations.get(configurationId);
	}

	/**
	 * Checkout base URL used while productionMode is false. doInit and doProcess append their own
	 * paths to it.
	 */
	@ConfigDefault(value="https://spg.qly.site1.sibs.pt/api/v2/payments")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}

	/**
	 * Card form widget used while productionMode is false. doInit appends "?id=" and the
	 * checkout's transaction id to it to build the redirect URL.
	 */
	@ConfigDefault(value="https://spg.qly.site1.sibs.pt/assets/js/widget.js")
	public String getHomologationModeWidgetURL() {
		return homologationModeWidgetURL;
	}

	public void setHomologationModeWidgetURL(String homologationModeWidgetURL) {
		this.homologationModeWidgetURL = homologationModeWidgetURL;
	}

	/**
	 * With the default false, all calls go to the homologation URLs.
	 */
	@ConfigDefault(value="false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}

	/**
	 * Base URL used only when productionMode is true.
	 */
	@ConfigDefault(value="https://api.sibspayments.com/api/v2/payments")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	public void setProductionModeURL(String productionModeURL) {
		this.productionModeURL = productionModeURL;
	}

	/**
	 * Card form widget used only when productionMode is true.
	 */
	@ConfigDefault(value="https://api.sibspayments.com/assets/js/widget.js")
	public String getProductionModeWidgetURL() {
		return productionModeWidgetURL;
	}

	public void setProductionModeWidgetURL(String productionModeWidgetURL) {
		this.productionModeWidgetURL = productionModeWidgetURL;
	}

}
