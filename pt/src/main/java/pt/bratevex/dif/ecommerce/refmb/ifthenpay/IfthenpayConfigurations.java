/*
 * Holds the Ifthenpay settings, an anti-phishing key and a repeat-processing time window, loaded
 * through the IConfigurations implementation taken from the DIF IoC registry. getInstance loads
 * each configuration id once and keeps the instance in a static map, so later calls for that id
 * return the same object. It is synchronized because the check-then-put on the shared HashMap
 * would otherwise race between threads.
 */
package pt.bratevex.dif.ecommerce.refmb.ifthenpay;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigAlias;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/Ifthenpay")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/MB/ifthenpay")
public class IfthenpayConfigurations {

	// Loaded configurations, cached per configuration id
	private static Map<String, IfthenpayConfigurations> configurations = new HashMap<String, IfthenpayConfigurations>();
	
	public static final String IF_THEN_PAY_APPID = "ifthenpayapplication";
	
	@ConfigIgnore
	public static synchronized IfthenpayConfigurations getInstance(String configurationId) throws ConfigurationException{
		// HashMap accepts a null key, so the default configuration is cached under null like any
		// other id.
		if (!configurations.containsKey(configurationId)){
			if (configurationId==null){
				// With no id, the section comes from the class annotations.
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(IfthenpayConfigurations.class));
			}else{
				// A named id reads a subsection of the dif2 configuration, for example id "shop1"
				// gives the path "ECommerce/Ifthenpay/shop1".
				String configsPath = "ECommerce/Ifthenpay" + "/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2",configsPath, IfthenpayConfigurations.class));
			}
		}
		return configurations.get(configurationId);
	}
	
	private String antiPhishingKey;
	private Long timeToPreventTheSamePaymentToBeProcessedAgain;
	
	/**
	 * The key is only held as a configuration value here, and this class does no callback
	 * validation with it.
	 */
	@ConfigAlias(name="Anti Phishing Key", description="Chave anti-phishing que dever ser comunicada à Ifthenpay por e-mail. Esta chave tem de ser gerada com o máximo de 50 carateres e depois usada para a validação quando for feita uma chamada ao url de callback. Ex chave: 'I273bDZza2Yeu3hy7h2aypA4yz2W17p82h8aA43lj5194HGd9'")
	public String getAntiPhishingKey() {
		return antiPhishingKey;
	}

	public void setAntiPhishingKey(String antiPhishingKey) {
		this.antiPhishingKey = antiPhishingKey;
	}
	
	/**
	 * The declared default for this time window is 3600000.
	 */
	@ConfigAlias(name="Time to Prevent Payment to be processed again", description="The time to prevent a payment to be processed if the system finds another one with the same data.")
	@ConfigDefault("3600000")
	public Long getTimeToPreventTheSamePaymentToBeProcessedAgain() {
		return timeToPreventTheSamePaymentToBeProcessedAgain;
	}

	public void setTimeToPreventTheSamePaymentToBeProcessedAgain(
			Long timeToPreventTheSamePaymentToBeProcessedAgain) {
		this.timeToPreventTheSamePaymentToBeProcessedAgain = timeToPreventTheSamePaymentToBeProcessedAgain;
	}
	
	
}
