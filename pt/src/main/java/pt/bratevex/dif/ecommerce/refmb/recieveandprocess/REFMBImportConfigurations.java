/*
 * Reads and caches the settings of the reference import processor, whose one setting is a security
 * token. getInstance loads each configuration id once through the registry's IConfigurations and
 * keeps the result in a static map.
 */
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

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

@ConfigID("dif2")
@ConfigSectionID("ECommerce/REFMBImport")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/MB/Generic realtime notification")

public class REFMBImportConfigurations {

	// Loaded configurations, cached per configuration id
	private static Map<String, REFMBImportConfigurations> configurations = new HashMap<String, REFMBImportConfigurations>();
	
	/**
	 * Synchronized, so concurrent first calls for one id read the configuration once and then
	 * share a single instance. Entries are never removed or reloaded, so later changes to the
	 * settings are not seen through this cache.
	 */
	@ConfigIgnore
	public static synchronized REFMBImportConfigurations getInstance(String configurationId) throws ConfigurationException{
		if (!configurations.containsKey(configurationId)){
			// HashMap accepts the null key, which reads the section named by the class
			// annotations. Any other id reads its own subsection, so id "shopA" reads
			// "ECommerce/REFMBImport/shopA".
			if (configurationId==null){
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(REFMBImportConfigurations.class));
			}else{
				String configsPath = "ECommerce/REFMBImport" + "/" + configurationId;
				configurations.put(configurationId, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2",configsPath, REFMBImportConfigurations.class));
			}
		}
		return configurations.get(configurationId);
	}
	
	private String securityToken;

	@ConfigDefault("YOUR_SECURITY_TOKEN")
	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
	
	
}
