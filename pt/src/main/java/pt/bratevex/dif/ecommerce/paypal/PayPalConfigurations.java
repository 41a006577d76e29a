package pt.bratevex.dif.ecommerce.paypal;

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
 * Bound to section ECommerce/PayPal. Named configurations live in subsections below it.
 */
@ConfigID(value = "dif2")
@ConfigSectionID(value = "ECommerce/PayPal")
@ConfigVirtualPathForNode(value = "dif2/Integrations/E Commerce/PayPal")
public class PayPalConfigurations {

	/**
	 * Filled on first request per id and never refreshed, so later configuration changes are not
	 * picked up. HashMap accepts the null key used for the default.
	 */
	private static Map<String, PayPalConfigurations>	configurations	= new HashMap<String, PayPalConfigurations>();

	@ConfigIgnore
	public static synchronized PayPalConfigurations getInstance(String configurationId) throws ConfigurationException {
		if (!configurations.containsKey(configurationId)) {
			// A null id reads the base section. Any other id reads "ECommerce/PayPal/<id>".
			if(configurationId == null) {
				configurations.put(configurationId,DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(PayPalConfigurations.class));
			}else {
				String configsPath = "ECommerce/PayPal/" + configurationId;
				configurations.put(configurationId,DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath, PayPalConfigurations.class));
			}

		}
		return configurations.get(configurationId);
	}

	private String	cancelURL;

	private String	clientID;

	private String	clientSecret;

	private String	homologationModeURL;

	private Boolean	productionMode;

	private String	productionModeURL;

	private String	returnURL;

	/**
	 * Where the payer goes when he cancels the payment at PayPal, when the payment request has no
	 * cancel URL.
	 */
	public String getCancelURL() {
		return cancelURL;
	}

	/**
	 * The REST application's client id. Must be set, with the secret, for the processor to be
	 * active.
	 */
	public String getClientID() {
		return clientID;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * The REST endpoint used when production mode is off.
	 */
	@ConfigDefault(value = "https://api.sandbox.paypal.com")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	/**
	 * Callers unbox this directly, so a null value throws NullPointerException there.
	 */
	@ConfigDefault(value = "false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	@ConfigDefault(value = "https://api.paypal.com")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	/**
	 * Where the payer goes after approving the payment at PayPal, when the payment request has no
	 * return URL.
	 */
	public String getReturnURL() {
		return returnURL;
	}

	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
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

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}
}
