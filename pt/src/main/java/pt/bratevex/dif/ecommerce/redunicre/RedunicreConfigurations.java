package pt.bratevex.dif.ecommerce.redunicre;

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
 * Bound to section ECommerce/Redunicre. Named configurations live in subsections below it.
 */
@ConfigID(value = "dif2")
@ConfigSectionID(value = "ECommerce/Redunicre")
@ConfigVirtualPathForNode(value = "dif2/Integrations/E Commerce/Credit Card/Redunicre")
public class RedunicreConfigurations {

	/**
	 * Filled on first request per id and never refreshed, so later configuration changes are not
	 * picked up. HashMap accepts the null key used for the default.
	 */
	private static Map<String, RedunicreConfigurations>	configurations	= new HashMap<String, RedunicreConfigurations>();

	@ConfigIgnore
	public static synchronized RedunicreConfigurations getInstance(String configurationId) throws ConfigurationException {
		if (!configurations.containsKey(configurationId)) {
			// A null id reads the base section. Any other id reads "ECommerce/Redunicre/<id>".
			if(configurationId == null) {
				configurations.put(configurationId,DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(RedunicreConfigurations.class));
			}else {
				String configsPath = "ECommerce/Redunicre/" + configurationId;
				configurations.put(configurationId,DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath, RedunicreConfigurations.class));
			}

		}
		return configurations.get(configurationId);
	}

	private String	accessKey;

	private String	cancelURL;

	private String	contractNumber;

	private String	homologationModeURL;

	private String	merchantID;

	private Boolean	productionMode;

	private String	productionModeURL;

	private String	returnURL;

	/**
	 * The merchant's access key to the web payment service. Must be set, with the merchant id, for
	 * the processor to be active.
	 */
	public String getAccessKey() {
		return accessKey;
	}

	/**
	 * Where the customer goes when he cancels the payment, when the payment request has no cancel
	 * URL.
	 */
	public String getCancelURL() {
		return cancelURL;
	}

	/**
	 * The merchant's card contract the payments are made on.
	 */
	public String getContractNumber() {
		return contractNumber;
	}

	/**
	 * The web payment service used when production mode is off.
	 */
	@ConfigDefault(value = "https://homologation.payline.com/V4/services/WebPaymentAPI")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	public String getMerchantID() {
		return merchantID;
	}

	/**
	 * Callers unbox this directly, so a null value throws NullPointerException there.
	 */
	@ConfigDefault(value = "false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	@ConfigDefault(value = "https://services.payline.com/V4/services/WebPaymentAPI")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	/**
	 * Where the customer goes after paying, when the payment request has no return URL.
	 */
	public String getReturnURL() {
		return returnURL;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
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
