/*
 * Holds the TPA Virtual payment settings, one object per configuration id, read through the
 * IConfigurations implementation found in the IoC registry. getInstance reads an id on its first
 * request and caches the object in a static map under the class lock. ECommerceTPAVirtualImpl uses
 * the cached object to decide whether the integration is active, to build its set of ignored error
 * codes and to create TPAVirtualActions. Getters marked ConfigDefault carry the value used when a
 * setting is missing, and members marked ConfigIgnore are not configuration values.
 */
package pt.bratevex.dif.ecommerce.tpavirtual;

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
 * Values are read from the "ECommerce/TPAVirtual" section of the "dif2" configuration.
 */
@ConfigID("dif2")
@ConfigSectionID("ECommerce/TPAVirtual")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/Credit Card/TPA Virtual")
public class TPAVirtualConfigurations {
	
	/**
	 * Application id that isActive looks up through the DEM manager; the integration counts as
	 * active only when that application is registered.
	 */
	public static final String	 TPAVirtualAppID						= "tpavirtual";

	/**
	 * One instance is kept per configuration id, with null as a valid key, and entries are never
	 * refreshed.
	 */
	private static Map<String, TPAVirtualConfigurations> configurations = new HashMap<String, TPAVirtualConfigurations>();
	
	/**
	 * Marked ConfigIgnore, like getMoedaCode, so this static lookup is not taken as a
	 * configuration value.
	 */
	@ConfigIgnore
	public static synchronized TPAVirtualConfigurations getInstance(String configurationId) throws ConfigurationException {
		// The test is on the key, not on the stored value, so each id is read at most once and any
		// stored entry is reused from then on.
		if (!configurations.containsKey(configurationId)) {
			// A null id reads the default section given by the class annotations. Any other id
			// reads the subsection "ECommerce/TPAVirtual/<id>".
			if (configurationId == null) {
				configurations.put(configurationId, 
						DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
						.readConfiguration(TPAVirtualConfigurations.class));
			} else {
				// With id "shopA" this reads the subsection "ECommerce/TPAVirtual/shopA" of "dif2"
				// into a new instance of this class.
				String configsPath = "ECommerce/TPAVirtual/" + configurationId;
				configurations.put(configurationId, 
						DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)
						.readConfiguration("dif2", configsPath, TPAVirtualConfigurations.class));
			}
		}
		// The cached object itself is returned, so a setter call on it changes what every later
		// caller with the same id sees.
		return configurations.get(configurationId);
	}
	
	private String brokerIP;
	private Long brokerPort;
	/**
	 * A comma-separated list of A038 codes that must not mark a payment as failed. These are added
	 * to "999".
	 */
	private String extraErrorCodesToIgnore;
	/**
	 * Homologation and production each have a base URL, a certificate path and a certificate
	 * password, kept side by side with the productionMode flag.
	 */
	private String homologationModeBaseURL;
	private String homologationModeCertificatePassword;
	private String homologationModeCertificatePath;
	private String merchantCardNumber;
	private Boolean productionMode;
	private String productionModeBaseURL;
	private String productionModeCertificatePassword;
	private String productionModeCertificatePath;
	private Boolean runInIFrame;
	private Long tpaVirtualNumber;

	public String getBrokerIP() {
		return brokerIP;
	}
	
	public void setBrokerIP(String brokerIP) {
		this.brokerIP = brokerIP;
	}
	
	public Long getBrokerPort() {
		return brokerPort;
	}
	
	public void setBrokerPort(Long brokerPort) {
		this.brokerPort = brokerPort;
	}
	
	public String getExtraErrorCodesToIgnore() {
		return extraErrorCodesToIgnore;
	}
	
	/**
	 * ECommerceTPAVirtualImpl splits this value on commas once per id and caches the resulting
	 * set, so a later call to this setter does not reach that cached set.
	 */
	public void setExtraErrorCodesToIgnore(String extraErrorCodesToIgnore) {
		this.extraErrorCodesToIgnore = extraErrorCodesToIgnore;
	}
	
	/**
	 * Base URL used for the homologation settings when none is configured.
	 */
	@ConfigDefault("https://teste.mbnet.pt")
	public String getHomologationModeBaseURL() {
		return homologationModeBaseURL;
	}
	
	public void setHomologationModeBaseURL(String homologationModeBaseURL) {
		this.homologationModeBaseURL = homologationModeBaseURL;
	}
	
	public String getHomologationModeCertificatePassword() {
		return homologationModeCertificatePassword;
	}
	
	public void setHomologationModeCertificatePassword(
			String homologationModeCertificatePassword) {
		this.homologationModeCertificatePassword = homologationModeCertificatePassword;
	}
	
	public String getHomologationModeCertificatePath() {
		return homologationModeCertificatePath;
	}
	
	public void setHomologationModeCertificatePath(
			String homologationModeCertificatePath) {
		this.homologationModeCertificatePath = homologationModeCertificatePath;
	}
	
	public String getMerchantCardNumber() {
		return merchantCardNumber;
	}
	
	public void setMerchantCardNumber(String merchantCardNumber) {
		this.merchantCardNumber = merchantCardNumber;
	}
	
	/**
	 * Excluded from the configuration and always 9782, the value in the A105 description.
	 */
	@ConfigIgnore
	public Long getMoedaCode() {
		return 9782L;
	}
	
	/**
	 * Defaults to false when it is not configured.
	 */
	@ConfigDefault("false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}

	/**
	 * Base URL used for the production settings when none is configured.
	 */
	@ConfigDefault("https://www.mbnet.pt")
	public String getProductionModeBaseURL() {
		return productionModeBaseURL;
	}
	
	public void setProductionModeBaseURL(String productionModeBaseURL) {
		this.productionModeBaseURL = productionModeBaseURL;
	}
	
	public String getProductionModeCertificatePassword() {
		return productionModeCertificatePassword;
	}
	
	public void setProductionModeCertificatePassword(
			String productionModeCertificatePassword) {
		this.productionModeCertificatePassword = productionModeCertificatePassword;
	}
	
	public String getProductionModeCertificatePath() {
		return productionModeCertificatePath;
	}
	
	public void setProductionModeCertificatePath(
			String productionModeCertificatePath) {
		this.productionModeCertificatePath = productionModeCertificatePath;
	}
	
	/**
	 * Defaults to true when it is not configured.
	 */
	@ConfigDefault("true")
	public Boolean getRunInIFrame() {
		return runInIFrame;
	}

	public void setRunInIFrame(Boolean runInIFrame) {
		this.runInIFrame = runInIFrame;
	}

	/**
	 * Must be non-null, together with the merchant card number, for
	 * ECommerceTPAVirtualImpl.isActive to return true.
	 */
	public Long getTpaVirtualNumber() {
		return tpaVirtualNumber;
	}
	
	public void setTpaVirtualNumber(Long tpaVirtualNumber) {
		this.tpaVirtualNumber = tpaVirtualNumber;
	}
}
