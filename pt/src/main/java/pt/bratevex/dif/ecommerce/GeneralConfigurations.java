package pt.bratevex.dif.ecommerce;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/General")
@ConfigVirtualPathForNode("dif2/Integrations/E Commerce/General")
public class GeneralConfigurations {
	
	private static GeneralConfigurations 			configuration;
	
	private String 	reportMails;
	private Long	runtimeInterval;
	private String 	securityAndPrivacyURL;
	private Boolean sendReportOfFailedPayements;
	private String 	termAndConditionsURL;
	
	
	public GeneralConfigurations() {
		super();
	}
	
	@ConfigIgnore
	public static GeneralConfigurations getInstance() throws ConfigurationException {
		
		if (GeneralConfigurations.configuration == null)
			GeneralConfigurations.configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(GeneralConfigurations.class);
			
		return GeneralConfigurations.configuration;

	}
	
	@ConfigDefault("suporte@vendor.example")
	public String getReportMails() {
		return reportMails;
	}

	public void setReportMails(String reportMails) {
		this.reportMails = reportMails;
	}
	
	@ConfigDefault("0")
	public Long getRuntimeInterval() {
		return runtimeInterval;
	}

	public void setRuntimeInterval(Long runtimeInterval) {
		this.runtimeInterval = runtimeInterval;
	}	
	
	/**
	 * The defaults for both URLs are relative page links that select a stage by name.
	 */
	@ConfigDefault("page?stage=epaymentSecurityAndPrivacy")
	public String getSecurityAndPrivacyURL() {
		return securityAndPrivacyURL;
	}

	public void setSecurityAndPrivacyURL(String securityAndPrivacyURL) {
		this.securityAndPrivacyURL = securityAndPrivacyURL;
	}

	/**
	 * Defaults to false, so failed payments are reported only when the setting is turned on.
	 */
	@ConfigDefault("false")
	public Boolean getSendReportOfFailedPayements() {
		return sendReportOfFailedPayements;
	}

	public void setSendReportOfFailedPayements(Boolean sendReportOfFailedPayements) {
		this.sendReportOfFailedPayements = sendReportOfFailedPayements;
	}

	@ConfigDefault("page?stage=epaymentTermsAndConditions")
	public String getTermAndConditionsURL() {
		return termAndConditionsURL;
	}

	public void setTermAndConditionsURL(String termAndConditionsURL) {
		this.termAndConditionsURL = termAndConditionsURL;
	}	
	
}
