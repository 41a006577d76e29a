/*
 * Holds the SEF integration settings, read once through the IConfigurations implementation from
 * the IoC registry and kept as a process-wide singleton. getInstance also fills two static lookup
 * tables: upper-case ISO3 country codes to locales, and ALRATRO document codes to TipoDocumento
 * names taken from the comma-separated document-type settings. getLocaleMap, getTipoDocumentoSEF
 * and getISO3CountryCodeToIso2CountryCode read those static maps, which stay null until
 * getInstance has run. setConfiguration and setLocaleMap replace that shared state for every
 * caller.
 */
package pt.bratevex.alratro.integration.sef;

import java.util.HashMap;
import java.util.Locale;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("SEF")
@ConfigSectionID("Config/General")
public class SEFConfiguration {

    /**
     * Shared by all callers; setConfiguration replaces it, but tiposDocumentoMap is not rebuilt
     * once it exists, so it keeps the codes of the first configuration seen.
     */
    private static SEFConfiguration         configuration = null;
    private static HashMap<String, Locale>  localeMap     = null;

    /**
     * Splitting the default "1,4" gives the codes "1" and "4"; entries are not trimmed, so "1, 4"
     * would store the key " 4".
     */
    private static final String             SEPARATOR     = ",";
    /**
     * Maps each ALRATRO document code to the name of a TipoDocumento constant. It is filled once by
     * getInstance().
     */
    private static HashMap<String, String>  tiposDocumentoMap;

    private String                          password;
    private String                          server;
    private String                          subTipoPD;
    private String                          subTipoPO;
    private String                          subTipoPS;
    private String                          timeOut;
    private String                          tipoDocumentoB;
    private String                          tipoDocumentoC;
    private String                          tipoDocumentoP;
    private String                          tipoDocumentoT;
    private String                          tipoDocumentoV;
    private String                          userName;
    
    
    /**
     * 
     * Get configuration, lazily building the ISO3 locale map and the document type map
     *
     * @throws ConfigurationException
     */
    @ConfigIgnore
    public static synchronized SEFConfiguration getInstance() throws ConfigurationException {
    	// Read only on the first call; later calls reuse the same instance, and the synchronized
    	// method keeps two threads from reading it at once.
    	if (configuration == null) {
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(SEFConfiguration.class);
		}
    	if(localeMap == null){
    		// Each key is the upper-cased ISO3 code, so "PRT" maps to the locale built from "PT".
    		String[] countries = Locale.getISOCountries();
            localeMap = new HashMap<String, Locale>(countries.length);
            for (String country : countries) {
                Locale locale = new Locale("", country);
                localeMap.put(locale.getISO3Country().toUpperCase(), locale);
            }
    	}
    	// Built only once, from whatever configuration is current at that moment.
    	if(tiposDocumentoMap == null){
    		tiposDocumentoMap = new HashMap<String, String>();
    		String[] splitTipoDocumentoB;
    		String[] splitTipoDocumentoC;
    		String[] splitTipoDocumentoP;
    		String[] splitTipoDocumentoT;
    		String[] splitTipoDocumentoV;
    		String[] splitTipoDocumentoPD;
    		String[] splitTipoDocumentoPO;
    		String[] splitTipoDocumentoPS;
    		
    		
    		// Null or empty lists add nothing; with the defaults the map holds "1"→B, "4"→B and
    		// "3"→T.
    		if(configuration.getTipoDocumentoB() != null && ! "".equals(configuration.getTipoDocumentoB())){
    			splitTipoDocumentoB = configuration.getTipoDocumentoB().split(SEPARATOR);
	    		for(String tipoB : splitTipoDocumentoB){
	    			tiposDocumentoMap.put(tipoB, TipoDocumento.B.name());
	    		}
    		}
    		if(configuration.getTipoDocumentoC() != null && ! "".equals(configuration.getTipoDocumentoC())){
    			splitTipoDocumentoC = configuration.getTipoDocumentoC().split(SEPARATOR);
	    		for(String tipoC: splitTipoDocumentoC){
	    			tiposDocumentoMap.put(tipoC, TipoDocumento.C.name());
	    		}
    		}
    		// Lists are applied in the order B, C, P, T, V, PD, PO, PS, and put overwrites, so a
    		// code listed under both B and V ends up as V.
    		if(configuration.getTipoDocumentoP() != null && ! "".equals(configuration.getTipoDocumentoP())){
    			splitTipoDocumentoP = configuration.getTipoDocumentoP().split(SEPARATOR);
	    		for(String tipoP: splitTipoDocumentoP){
	    			tiposDocumentoMap.put(tipoP, TipoDocumento.P.name());
	    		}
    		}
    		if(configuration.getTipoDocumentoT() != null && ! "".equals(configuration.getTipoDocumentoT())){
    			splitTipoDocumentoT = configuration.getTipoDocumentoT().split(SEPARATOR);
	    		for(String tipoT: splitTipoDocumentoT){
	    			tiposDocumentoMap.put(tipoT, TipoDocumento.T.name());
	    		}
    		}
    		if(configuration.getTipoDocumentoV() != null && ! "".equals(configuration.getTipoDocumentoV())){
    			splitTipoDocumentoV = configuration.getTipoDocumentoV().split(SEPARATOR);
	    		for(String tipoV: splitTipoDocumentoV){
	    			tiposDocumentoMap.put(tipoV, TipoDocumento.V.name());
	    		}
    		}
    		// All three sub-type lists map their codes to P, the same value as tipoDocumentoP.
    		if(configuration.getSubTipoPD() != null && ! "".equals(configuration.getSubTipoPD())){
    			splitTipoDocumentoPD = configuration.getSubTipoPD().split(SEPARATOR);
	    		for(String tipoPD: splitTipoDocumentoPD){
	    			tiposDocumentoMap.put(tipoPD, TipoDocumento.P.name());
	    		}
    		}
    		if(configuration.getSubTipoPO() != null && ! "".equals(configuration.getSubTipoPO())){
    			splitTipoDocumentoPO = configuration.getSubTipoPO().split(SEPARATOR);
	    		for(String tipoPO: splitTipoDocumentoPO){
	    			tiposDocumentoMap.put(tipoPO, TipoDocumento.P.name());
	    		}
    		}
    		if(configuration.getSubTipoPS() != null && ! "".equals(configuration.getSubTipoPS())){
    			splitTipoDocumentoPS = configuration.getSubTipoPS().split(SEPARATOR);
	    		for(String tipoPS: splitTipoDocumentoPS){
	    			tiposDocumentoMap.put(tipoPS, TipoDocumento.P.name());
	    		}
    		}
    		
    	}
		return configuration;
	}
    
    
    @ConfigIgnore
    public static HashMap<String, Locale> getLocaleMap(){
    	// Returns null if getInstance has not run yet.
    	return localeMap;
    }
    
   
    public static void setConfiguration(SEFConfiguration configuration) {
		SEFConfiguration.configuration = configuration;
	}


	/**
	 * getInstance builds its own map only when this field is null, so a map set here is not
	 * replaced.
	 */
	public static void setLocaleMap(HashMap<String, Locale> localeMap) {
		SEFConfiguration.localeMap = localeMap;
	}

	/**
     * 
     * Converts an ISO 2 char country code to an ISO 3 char country code 
     *
     */
    public @ConfigIgnore String getISO2CountryCodeToIso3CountryCode(String iso2CountryCode) {
    	// Locale.getISO3Country throws MissingResourceException when no three-letter code is known
    	// for the given code.
    	Locale locale = new Locale("", iso2CountryCode);
    	return locale.getISO3Country();
    } 

    public @ConfigIgnore String getISO3CountryCodeToIso2CountryCode(String iso3CountryCode){
    	// The map keys are upper-case ISO3 codes, so the argument must match that form, for
    	// example "PRT", to find a locale.
    	return localeMap.get(iso3CountryCode).getCountry();
    }

    
    @ConfigDefault("password")
	public String getPassword() {
		return password;
	}


	@ConfigDefault("ceer.sef.pt")
	public String getServer() {
		return server;
	}


	@ConfigDefault("")
	public String getSubTipoPD() {
		return subTipoPD;
	}


	@ConfigDefault("")
	public String getSubTipoPO() {
		return subTipoPO;
	}


	@ConfigDefault("")
	public String getSubTipoPS() {
		return subTipoPS;
	}


	/**
	 * Kept as text; callers must parse it themselves.
	 */
	@ConfigDefault("10")
	public String getTimeOut() {
		return timeOut;
	}


	/**
	 * A comma-separated list of ALRATRO codes that getInstance maps to TipoDocumento B.
	 */
	@ConfigDefault("1,4")
	public String getTipoDocumentoB() {
		return tipoDocumentoB;
	}


	@ConfigDefault("")
	public String getTipoDocumentoC() {
		return tipoDocumentoC;
	}


	@ConfigDefault("")
	public String getTipoDocumentoP() {
		return tipoDocumentoP;
	}


	public @ConfigIgnore String getTipoDocumentoSEF(String tipoDocumentoFromAlratro) {
		// Returns null for a code that appears in none of the configured lists.
		return tiposDocumentoMap.get(tipoDocumentoFromAlratro);
	}


	@ConfigDefault("3")
	public String getTipoDocumentoT() {
		return tipoDocumentoT;
	}


	@ConfigDefault("")
	public String getTipoDocumentoV() {
		return tipoDocumentoV;
	}


	@ConfigDefault("userName")
	public String getUserName() {
		return userName;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public void setServer(String server) {
		this.server = server;
	}


	public void setSubTipoPD(String subTipoPD) {
		this.subTipoPD = subTipoPD;
	}


	public void setSubTipoPO(String subTipoPO) {
		this.subTipoPO = subTipoPO;
	}


	public void setSubTipoPS(String subTipoPS) {
		this.subTipoPS = subTipoPS;
	}


	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}


	public void setTipoDocumentoB(String tipoDocumentoB) {
		this.tipoDocumentoB = tipoDocumentoB;
	}


	public void setTipoDocumentoC(String tipoDocumentoC) {
		this.tipoDocumentoC = tipoDocumentoC;
	}


	public void setTipoDocumentoP(String tipoDocumentoP) {
		this.tipoDocumentoP = tipoDocumentoP;
	}


	public void setTipoDocumentoT(String tipoDocumentoT) {
		this.tipoDocumentoT = tipoDocumentoT;
	}


	public void setTipoDocumentoV(String tipoDocumentoV) {
		this.tipoDocumentoV = tipoDocumentoV;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}

    
}
