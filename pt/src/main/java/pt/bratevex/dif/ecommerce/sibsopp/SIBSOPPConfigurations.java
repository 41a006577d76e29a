/*
 * Holds the gateway settings, bound through annotations to the "ECommerce/SIBSOPP" section of the
 * "dif2" configuration. getInstance caches one instance per configuration id for the life of the
 * class. The annotated defaults, such as the two checkout URLs and productionMode false, are the
 * values ECommerceSIBSOPPImpl reads when building requests.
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

@ConfigID(value = "dif2")
@ConfigSectionID(value = "ECommerce/SIBSOPP")
@ConfigVirtualPathForNode(value = "dif2/Integrations/E Commerce/Credit Card/SIBS OPP")
public class SIBSOPPConfigurations {

	/**
	 * Never evicted and accessed only inside the synchronized getInstance. A null configuration id
	 * is a valid key.
	 */
	private static Map<String, SIBSOPPConfigurations>	configurations	= new HashMap<String, SIBSOPPConfigurations>();

	public static final String							SIBS_OPP_APPID	= "sibsoppapplication";

	@ConfigIgnore
	public static synchronized SIBSOPPConfigurations getInstance(String configurationId) throws ConfigurationException {
		// Uses containsKey rather than a null check, so a null returned by the reader is cached
		// and returned again without a reread.
		if (!configurations.containsKey(configurationId)) {
			if(configurationId == null) {
				// A null id reads the section named by the class annotations. Any other id reads a
				// nested path, e.g. "shopA" gives "ECommerce/SIBSOPP/shopA" under "dif2".
				configurations.put(configurationId,DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SIBSOPPConfigurations.class));
			}else {
				String configsPath = "ECommerce/SIBSOPP/" + configurationId;
				configurations.put(configurationId,DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath, SIBSOPPConfigurations.class));
			}

		}
		return configurations.get(configurationId);
	}

	private String	authenticationEntityId;

	private String	authenticationPassword;

	private String	authenticationUserId;

	private String	brands;

	private String	extraErrorCodesToIgnore;

	private String	homologationModeURL;

	private Boolean	productionMode;

	private String	productionModeURL;

	private String	testMode;

	public String getAuthenticationEntityId() {
		return authenticationEntityId;
	}

	public String getAuthenticationPassword() {
		return authenticationPassword;
	}

	public String getAuthenticationUserId() {
		return authenticationUserId;
	}

	@ConfigDefault(value = "VISA,MASTER")
	public String getBrands() {
		String result=brands;
		if(brands!=null) {
			// Turns commas and semicolons into spaces, e.g. "VISA,MASTER;AMEX" becomes "VISA
			// MASTER AMEX". A null value is returned as null.
			result=result.replace(",", " ").replace(";", " ");
		}
		return result;
	}

	/**
	 * A comma-separated list that ECommerceSIBSOPPImpl adds to its built-in ignore codes.
	 */
	public String getExtraErrorCodesToIgnore() {
		return extraErrorCodesToIgnore;
	}

	@ConfigDefault(value = "https://test.onlinepayments.pt/v1/checkouts")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	@ConfigDefault(value = "false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	@ConfigDefault(value = "https://onlinepayments.pt/v1/checkouts")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	@ConfigDefault(value = "INTERNAL")
	@ConfigLOVValues(value = "INTERNAL=INTERNAL,EXTERNAL=EXTERNAL")
	public String getTestMode() {
		return testMode;
	}

	public void setAuthenticationEntityId(String authenticationEntityId) {
		this.authenticationEntityId = authenticationEntityId;
	}

	public void setAuthenticationPassword(String authenticationPassword) {
		this.authenticationPassword = authenticationPassword;
	}

	public void setAuthenticationUserId(String authenticationUserId) {
		this.authenticationUserId = authenticationUserId;
	}

	public void setBrands(String brands) {
		this.brands = brands;
	}

	public void setExtraErrorCodesToIgnore(String extraErrorCodesToIgnore) {
		this.extraErrorCodesToIgnore = extraErrorCodesToIgnore;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}

	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}

	public void setProductionModeURL(String productionModeURL) {
		this.productionModeURL = productionModeURL;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}


}
