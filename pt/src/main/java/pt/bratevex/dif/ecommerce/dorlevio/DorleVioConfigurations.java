/*
 * Holds the settings for the DorleVio credit-card integration and caches one loaded instance per
 * configuration ID. getInstance reads the settings through the IConfigurations implementation
 * obtained from DIFIoCRegistry, stores the result in a static map, and returns that same object to
 * every later caller with the same ID. A setter call on that object is therefore seen by all of
 * them. The class annotations name the config id and section, and the getter annotations declare
 * default values.
 */
package pt.bratevex.dif.ecommerce.dorlevio;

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
@ConfigSectionID("ECommerce/DorleVio")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/Credit Card/Dorlevio")
@Deprecated
public class DorleVioConfigurations {

    /**
     * Cache keyed by configuration ID, where a null key stands for the default section. Entries
     * are never removed, so each ID is read once for the life of the class.
     */
    private static Map<String, DorleVioConfigurations> configurations = new HashMap<>();

    /**
     * Synchronized because two first calls with the same ID would otherwise both read the
     * configuration and write the unsynchronized map at the same time.
     */
    @ConfigIgnore
    public static synchronized DorleVioConfigurations getInstance(String configurationID) throws ConfigurationException {
        if (!configurations.containsKey(configurationID)) {
            // A null ID reads the class's own section. Any other ID reads a subsection of the dif2
            // configuration: for the ID shopA the path is ECommerce/DorleVio/shopA.
            if (configurationID == null) {
                configurations.put(configurationID, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(DorleVioConfigurations.class));
            } else {
                String configsPath = "ECommerce/DorleVio/" + configurationID;
                configurations.put(configurationID, DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration("dif2", configsPath, DorleVioConfigurations.class));
            }
        }
        return configurations.get(configurationID);
    }

    private String adminEmail;

    private String adminEmailOptions;

    private String callerIPSecurityRestriction;

    private String homologationModeURL;

    /**
     * When this is null or empty, ECommerceDorleVioImpl.isActive reports the integration as
     * inactive.
     */
    private String merchantAccesskey;

    /**
     * Boxed Boolean with the default false. doInit uses it to choose between the production URL
     * and the homologation URL.
     */
    private Boolean productionMode;

    private String productionModeURL;

    public DorleVioConfigurations() {
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public String getAdminEmailOptions() {
        return adminEmailOptions;
    }

    public void setAdminEmailOptions(String adminEmailOptions) {
        this.adminEmailOptions = adminEmailOptions;
    }

    @ConfigDefault("88.198.58.244")
    public String getCallerIPSecurityRestriction() {
        return callerIPSecurityRestriction;
    }

    public void setCallerIPSecurityRestriction(String callerIPSecurityRestriction) {
        this.callerIPSecurityRestriction = callerIPSecurityRestriction;
    }

    @ConfigDefault("https://www.dorlevio.eu/Monext-TEST/Monext.aspx")
    public String getHomologationModeURL() {
        return homologationModeURL;
    }

    public void setHomologationModeURL(String homologationModeURL) {
        this.homologationModeURL = homologationModeURL;
    }

    public String getMerchantAccesskey() {
        return merchantAccesskey;
    }

    public void setMerchantAccesskey(String merchantAccesskey) {
        this.merchantAccesskey = merchantAccesskey;
    }

    @ConfigDefault("false")
    public Boolean getProductionMode() {
        return productionMode;
    }

    public void setProductionMode(Boolean productionMode) {
        this.productionMode = productionMode;
    }

    @ConfigDefault("https://www.dorlevio.eu/Monext-PROD/Monext.aspx")
    public String getProductionModeURL() {
        return productionModeURL;
    }

    public void setProductionModeURL(String productionModeURL) {
        this.productionModeURL = productionModeURL;
    }

}
