/*
 * Holds the PPAP e-commerce settings that the configuration framework reads from the dif2
 * repository, with annotation defaults for absent values. getInstance loads one instance per
 * configuration id on the first request and caches it in a static map. Later calls for that id
 * return the same object and don't see stored changes. A null id reads the ECommerce/PPAP section
 * named on the class, and any other id reads a subsection below it. The getter and setter pairs
 * are the properties the framework fills.
 */
package pt.bratevex.dif.ecommerce.ama;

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
@ConfigSectionID("ECommerce/PPAP")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/PPAP")
public class PPAPConfiguration {
	
	/**
	 * Cache keyed by configuration id. HashMap accepts the null key, so the default section is
	 * cached too. Access is guarded by getInstance being synchronized.
	 */
	private static Map<String,PPAPConfiguration> configurations  = new HashMap<String, PPAPConfiguration>();
	
	private String callbackURL;
	
	private String clientName;
	
	private Boolean creditCard;
	
	private String homologationModeURL;
	
	private Boolean mbway;
	
	private String  merchantCode;
	
	private String  password;
	
	private Boolean paypal;
	
	private Boolean productionMode;
	
	private String  productionModeURL;
	
	private Boolean refmb;
	
	private String testMode;
	
	private String username;

	
	/**
	 * Synchronized so that two first calls for the same id cannot both read the configuration and
	 * overwrite each other's cached instance.
	 */
	@ConfigIgnore
	public static synchronized PPAPConfiguration getInstance(String configurationId) throws ConfigurationException {
		
		// Testing containsKey means each id is read at most once, even if the read produced null.
		if(!configurations.containsKey(configurationId)) {
			
			// A null id reads the default section, otherwise a per-configuration subsection
			if( configurationId == null) {
				
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(PPAPConfiguration.class));
			
			}else {
		
				// For an id SCHOOL_A this gives ECommerce/PPAP/SCHOOL_A, a child of the
				// class-level section.
				String configsPath = "ECommerce/PPAP/"+configurationId; 
				
				// Reads from the dif2 configuration, the same one the class-level ConfigID names.
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath,  PPAPConfiguration.class));
			}
		}
			
		return  configurations.get(configurationId);
	}
	
	@ConfigDefault("http://localhost:8080/netpa-bundle-exploded/ajax/Validation/PPAPCallBackService")
	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}
	
	@ConfigDefault("TestClient")
	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	
	/**
	 * The Boolean flags creditCard, mbway, paypal, refmb and productionMode all default to false,
	 * so each payment method stays off until configured.
	 */
	@ConfigDefault("false")
	public Boolean getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(Boolean creditCard) {
		this.creditCard = creditCard;
	}
	
	@ConfigDefault("http://172.31.200.5")
	public String getHomologationModeURL() {
		return homologationModeURL;
	}

	public void setHomologationModeURL(String homologationModeURL) {
		this.homologationModeURL = homologationModeURL;
	}
	
	@ConfigDefault("false")
	public Boolean getMbway() {
		return mbway;
	}

	public void setMbway(Boolean mbway) {
		this.mbway = mbway;
	}
	
	@ConfigDefault("")
	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}
	
	/**
	 * Unlike the other properties, password has no ConfigDefault.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@ConfigDefault("false")
	public Boolean getPaypal() {
		return paypal;
	}

	public void setPaypal(Boolean paypal) {
		this.paypal = paypal;
	}
	
	@ConfigDefault("false")
	public Boolean getProductionMode() {
		return productionMode;
	}

	public void setProductionMode(Boolean productionMode) {
		this.productionMode = productionMode;
	}
	
	@ConfigDefault("http://172.31.200.1")
	public String getProductionModeURL() {
		return productionModeURL;
	}

	public void setProductionModeURL(String productionModeURL) {
		this.productionModeURL = productionModeURL;
	}
	
	@ConfigDefault("false")
	public Boolean getRefmb() {
		return refmb;
	}

	public void setRefmb(Boolean refmb) {
		this.refmb = refmb;
	}
	
	/**
	 * The value list limits testMode to INTERNAL or EXTERNAL, with INTERNAL as the default.
	 */
	@ConfigDefault("INTERNAL")
	@ConfigLOVValues("INTERNAL=INTERNAL,EXTERNAL=EXTERNAL")
	public String getTestMode() {
		return testMode;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}
	
	@ConfigDefault("TestInternal")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
