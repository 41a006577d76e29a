/*
 * Builds parameter maps for payment-gateway messages, signs each with an uppercase hex SHA-1 or
 * HMAC-SHA1 digest over per-field formatted values, posts them form-encoded over HTTPS with a
 * client certificate, and flattens the XML reply into a map wrapped in a TPAVirtualResponse. The
 * constructor picks the production or homologation PKCS12 key store from the configuration and
 * builds the one SSLContext that every request reuses, so the configuration must be complete
 * before construction. The cancel and payment calls first run a status query and copy its A037
 * value into their own request. The static main and test methods are hand-run harnesses that print
 * to standard output.
 */
package pt.bratevex.dif.ecommerce.tpavirtual;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.ObjectFormatter;
import pt.bratevex.dif.utils.logging.DIFLogger;

public class TPAVirtualActions {
	
	/**
	 * toString maps each constant to the JCA algorithm name later passed to Mac.getInstance or
	 * MessageDigest.getInstance, so the algorithm used depends on this mapping and not on the
	 * constant's name; the final null branch is reached by neither current constant.
	 */
	public static enum CalcMethod {
		
		HMAC_SHA_1, SHA_1;
		
		@Override
		public String toString() {
			if (this == HMAC_SHA_1) {
				return "HmacSHA1";
			} else if (this == SHA_1) {
				return "SHA1";
			} else {
				return null;
			}
		}
	}

    /**
     * Configures homologation mode and calls testCertificate; that method loads its own key store
     * from a fixed path for the connection, while the TPAVirtualActions it creates for signing
     * still loads the homologation certificate set here, so both files must exist.
     */
    @SuppressWarnings("unused")
	public static void main(String args[]) throws DataSetException, UnrecoverableKeyException, KeyManagementException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, KeyStoreException, IOException {

        TPAVirtualConfigurations config = new TPAVirtualConfigurations();
        config.setMerchantCardNumber("MERCHANT_CARD_NUMBER");
        config.setTpaVirtualNumber(16354L);
        config.setProductionMode(false);
        config.setHomologationModeBaseURL("https://teste.mbnet.pt");
        config.setProductionModeBaseURL("https://www.mbnet.pt");
        config.setHomologationModeCertificatePath("/home/user/work/temp/cert/0000016343.p12");
        config.setHomologationModeCertificatePassword("CERTIFICATE_PASSWORD");

        TPAVirtualActions.testCertificate(config);
    }
    
    /**
     * Builds a separate SSLContext, sends the same message type value used by
     * executeConsultaSituacaoPagamento, and prints the response code, cipher suite and body; the
     * tpaConfig argument is used only to construct the signer.
     */
    public static void testCertificate(TPAVirtualConfigurations tpaConfig) throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableKeyException, KeyManagementException {
        
        String certificatePath = "/home/user/work/temp/cert/0000008025.p12";
        String certificatePassword = "CERTIFICATE_PASSWORD";
        
        KeyStore clientStore = KeyStore.getInstance("PKCS12");
        clientStore.load(new FileInputStream(certificatePath), certificatePassword.toCharArray());
        
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(clientStore, certificatePassword.toCharArray());
        
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        
        URL url = new URL("https://teste.mbnet.pt/pvtn");
        LinkedHashMap<String, String> messageParameters = new LinkedHashMap<String, String>();
        
        messageParameters.put("A030", "M020");
        messageParameters.put("A001", "8025");
        messageParameters.put("C007", "162");
        
        // The key is computed before C013 is inserted, so the digest covers only the three earlier
        // entries, and C013 is placed last in the posted body.
        messageParameters.put("C013", new TPAVirtualActions(tpaConfig).generateSecurityKey(CalcMethod.SHA_1, messageParameters));
        
        // LinkedHashMap iteration follows insertion order, so pairs are joined with & in the order
        // they were put; only values are URL-encoded as UTF-8, keys go in as they are.
        StringBuffer urlParameters = new StringBuffer();
        for (Entry<String, String> param : messageParameters.entrySet()) {
            if (urlParameters.length() != 0) {
                urlParameters.append("&");
            }
            urlParameters.append(param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        
        System.out.println("Request:");
        System.out.println("    - URL: " + url);
        System.out.println("    - Parameters: " + urlParameters);
        System.out.println("Waiting for response...\n");
        
        // No request method is set; writing to the output stream after setDoOutput(true) makes
        // HttpURLConnection send a POST.
        HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();
        urlConn.setSSLSocketFactory(sslContext.getSocketFactory());
        urlConn.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
        wr.writeBytes(urlParameters.toString());
        wr.flush();
        wr.close();

        // Failures while reading the status or cipher suite are only printed, and execution goes
        // on to getInputStream, which can throw again for an error status.
        try {
            System.out.println("Response Code : " + urlConn.getResponseCode());
            System.out.println("Cipher Suite : " + urlConn.getCipherSuite());
            System.out.println("\n");
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        InputStream iStream = urlConn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
        
        StringBuffer responseString = new StringBuffer();
        String line;
        // readLine strips line terminators and each line is re-joined with a carriage return, so
        // the printed body uses '\r' as the separator.
        while ((line = reader.readLine()) != null) {
            responseString.append(line);
            responseString.append('\r');
        }
        
        reader.close();
        
        System.out.println(responseString);
    }
    
    /**
     * Queries the status of a fixed payment record and prints the result through ObjectFormatter;
     * a PaymentException is printed and not rethrown.
     */
    public static void testMessage(TPAVirtualConfigurations config) throws KeyManagementException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, KeyStoreException,
            UnrecoverableKeyException, IOException {

        EcommercePayments payment = new EcommercePayments();
        payment.setBusinessId("TPA-9576773-9");
        payment.setSecurityToken("109");

        TPAVirtualActions tpaVirtualActions = new TPAVirtualActions(config);

        try {
        	TPAVirtualResponse response = tpaVirtualActions.executeConsultaSituacaoPagamento(payment);

            System.out.println("Calling status update on " + payment.getBusinessId() + " (" + payment.getSecurityToken() + ")\n--------------------------------------------");

            System.out.println("Result:\n--------------------------------------------");
            ObjectFormatter formatter = new ObjectFormatter();
            formatter.addItem("Result", response);
            System.out.println(formatter.getFormatedObject());
        }
        catch (PaymentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Signs a fixed request map with HMAC_SHA_1 and prints the result directly above a fixed
     * expected hex string, so the two can be compared by eye.
     */
    public static void testSecurityKey(TPAVirtualConfigurations config) throws KeyManagementException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, KeyStoreException, UnrecoverableKeyException, IOException {

        LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
        pedido.put("A030", "H3D0");
        pedido.put("A001", "16354");
        pedido.put("C007", "88");
        pedido.put("A105", "9782");
        pedido.put("A061", "10.00");
        pedido.put("C003", "0000000000000000");
        pedido.put("C004", "201304");
        pedido.put("C005", "000");
        pedido.put("C012", "http://192.168.1.182/iecongresso/resposta.php");
        
        StringBuffer keyBuffer = new StringBuffer();
        for (Entry<String, String> entry : pedido.entrySet()) {
            keyBuffer.append(SIBSParameterDescriptor.getSibsFieldsDictionary().get(entry.getKey()).getFormatedForSecurityKey(entry.getValue()));
        }
        
        System.out.println("Encrypted string...\n-------------------------------------");
        System.out.println(new TPAVirtualActions(config).generateSecurityKey(CalcMethod.HMAC_SHA_1, pedido));
        System.out.println("A3974E5A36941FB3C4F1AF7219F3F325DC3BF6AE");
        
    }
    
    /**
     * Same comparison as testSecurityKey but for a map of reply fields, which has no A030 entry
     * and adds C016, signed with the merchant card number from config.
     */
    public static void testSecurityKeyForResponse(TPAVirtualConfigurations config) throws KeyManagementException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, KeyStoreException, UnrecoverableKeyException, IOException {
        
        LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
        pedido.put("A001", "8025");
        pedido.put("C007", "141");
        pedido.put("A105", "9782");
        pedido.put("A061", "18.00");
        pedido.put("C003", "************0284");
        pedido.put("C004", "0");
        pedido.put("C005", "000");
        pedido.put("C016", "2");

        StringBuffer keyBuffer = new StringBuffer();
        for (Entry<String, String> entry : pedido.entrySet()) {
            keyBuffer.append(SIBSParameterDescriptor.getSibsFieldsDictionary().get(entry.getKey()).getFormatedForSecurityKey(entry.getValue()));
        }

        System.out.println("Encrypted string...\n-------------------------------------");
        System.out.println(new TPAVirtualActions(config).generateSecurityKey(CalcMethod.HMAC_SHA_1, pedido));
        System.out.println("9A9264C154E2ED04637989D300CA2E2C0C73C8EC");
        
    }

	/*
	 * Public methods
	 */	

    private final SSLContext	sslContext;
	
	/**
	 * Supplies mode, URLs, terminal number, currency code and the merchant card number that keys
	 * the HMAC.
	 */
	private final TPAVirtualConfigurations	tpaConfig;
	

	/**
	 * Public constructor
	 * 
	 * @throws NoSuchAlgorithmException 
	 * @throws UnrecoverableKeyException 
	 * @throws KeyStoreException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws CertificateException 
	 * @throws KeyManagementException 
	 */
	public TPAVirtualActions(TPAVirtualConfigurations tpaConfig) throws NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, KeyStoreException, UnrecoverableKeyException, KeyManagementException {
		
		this.tpaConfig = tpaConfig;
		
		String certificatePath;
		String certificatePassword;
		
		// The production flag decides which path and password pair is loaded; the same password
		// opens the PKCS12 store and recovers its private key.
		if (tpaConfig.getProductionMode()) {
			certificatePath = tpaConfig.getProductionModeCertificatePath();
			certificatePassword = tpaConfig.getProductionModeCertificatePassword();
		} else {
			certificatePath = tpaConfig.getHomologationModeCertificatePath();
			certificatePassword = tpaConfig.getHomologationModeCertificatePassword();
		}
		
		KeyStore clientStore = KeyStore.getInstance("PKCS12");
		clientStore.load(new FileInputStream(certificatePath), certificatePassword.toCharArray());
		
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(clientStore, certificatePassword.toCharArray());
		
		// Built once here and shared by every internalExecuteMessage call on this instance.
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
	}
	
	/**
	 * Executes a ABERTURA TPA VIRTUAL message
	 * 
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeAberturaTPAVirtual() {
		
		return new TPAVirtualResponse("Not implemented!", null);
	}
	
	/**
	 * Executes a AUTORIZACAO PAGAMENTO message
	 * 
	 * @param paymentRecord
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeAutorizacaoPagamento(EcommercePayments paymentRecord) throws PaymentException {
		
		// Authorization request: A061 uses the "#.00" pattern, so 18.5 becomes "18.50" and 0.5
		// becomes ".50"; the replace turns a locale decimal comma such as pt-PT's into a dot.
		LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
		pedido.put("A030", "M001");
		pedido.put("A001", this.getTPAConfig().getTpaVirtualNumber().toString());
		pedido.put("C007", paymentRecord.getSecurityToken());
		pedido.put("A061", new DecimalFormat("#.00").format(paymentRecord.getPaymentValue().doubleValue()).replace(',', '.'));
		pedido.put("A105", this.getTPAConfig().getMoedaCode().toString());
		// C013 must be added last, since generateSecurityKey reads every entry already in the map,
		// in insertion order.
		pedido.put("C013", this.generateSecurityKey(CalcMethod.SHA_1, pedido));

		return this.internalExecuteMessage(pedido);
	}
	
	/**
	 * Executes a CANCELAMENTO AUTORIZACAO message
	 * 
	 * @param paymentRecord
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeCancelamentoAutorizacao(EcommercePayments paymentRecord) throws PaymentException {

		// A status query runs first; only on success is its A037 value read and sent back in the
		// M003 request, otherwise the status-query response is returned unchanged.
		TPAVirtualResponse response = this.executeConsultaSituacaoPagamento(paymentRecord);
		if(response.isSuccess()){
            String authorizationDate = response.getResponseValues().get("A037");
            
            LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
            pedido.put("A030", "M003");
            pedido.put("A001", this.getTPAConfig().getTpaVirtualNumber().toString());
            pedido.put("C007", paymentRecord.getSecurityToken());
            pedido.put("A061", new DecimalFormat("#.00").format(paymentRecord.getPaymentValue().doubleValue()).replace(',', '.'));
            pedido.put("A105", this.getTPAConfig().getMoedaCode().toString());
            pedido.put("A037", authorizationDate);
            // The signature covers A030, A001, C007, A061, A105 and A037 in that order.
            pedido.put("C013", this.generateSecurityKey(CalcMethod.SHA_1, pedido));
            
            return this.internalExecuteMessage(pedido);
            
		} else{
			return response;
		}
	}
	
	/**
	 * Executes a CONSULTA MOVIMENTOS message
	 * 
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeConsultaMovimentos() {
		
		return new TPAVirtualResponse("Not implemented!", null);
	}
	
	/**
	 * Executes a CONSULTA SITUACAO PAGAMENTO message
	 * 
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeConsultaSituacaoPagamento(EcommercePayments payment) throws PaymentException {
		
		// The status query signs only A030, A001 and C007, taken from the configuration and the
		// payment's security token.
		LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
		pedido.put("A030", "M020");
		pedido.put("A001", this.getTPAConfig().getTpaVirtualNumber().toString());
		pedido.put("C007", payment.getSecurityToken());
		pedido.put("C013", this.generateSecurityKey(CalcMethod.SHA_1, pedido));
		
		return this.internalExecuteMessage(pedido);
	}
	
	/**
	 * Executes a DEVOLUÇÃO PAGAMENTO message
	 * 
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeDevolucaoPagamento() {
		
		return new TPAVirtualResponse("Not implemented!", null);
	}
	
	/**
	 * Executes a FECHO TPA VIRTUAL message
	 * 
	 * @return TPA Virtual message response
	 */
	public TPAVirtualResponse executeFechoTPAVirtual() {
		
		return new TPAVirtualResponse("Not implemented!", null);
	}
	
	/**
	 * Executes a pagamento message
	 * 
	 * @param paymentRecord
	 * @return TPAVirtualResponse
	 * @throws PaymentException
	 */
	public TPAVirtualResponse executePagamento(EcommercePayments paymentRecord) throws PaymentException {

		// Same query-first flow as executeCancelamentoAutorizacao, but the M002 request formats
		// A061 with "#######.##", so 18.5 becomes "18.5" and 18.0 becomes "18", unlike the fixed
		// two decimals of the other messages; the signed value is that exact text.
		TPAVirtualResponse response = this.executeConsultaSituacaoPagamento(paymentRecord);
		if(response.isSuccess()){
            String authorizationDate = response.getResponseValues().get("A037");
            
            LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
            pedido.put("A030", "M002");
            pedido.put("A001", this.getTPAConfig().getTpaVirtualNumber().toString());
            pedido.put("C007", paymentRecord.getSecurityToken());
            pedido.put("A061", new DecimalFormat("#######.##").format(paymentRecord.getPaymentValue().doubleValue()).replace(',', '.'));
            pedido.put("A105", this.getTPAConfig().getMoedaCode().toString());
            pedido.put("A037", authorizationDate);
            pedido.put("C013", this.generateSecurityKey(CalcMethod.SHA_1, pedido));
            
            return this.internalExecuteMessage(pedido);
            
		} else{
			return response;
		}
	}
	
	/**
	 * Generates the security key for a given message
	 * 
	 * @param method
	 * @param pedido
	 * @return The security key
	 */
    public String generateSecurityKey(CalcMethod method, LinkedHashMap<String, String> pedido) {
        // Each value is formatted by the descriptor registered for its key and the results are
        // concatenated in map order, so two maps with equal entries in a different order give
        // different keys.
        StringBuffer keyBuffer = new StringBuffer();
        for (Entry<String, String> entry : pedido.entrySet()) {
            keyBuffer.append(SIBSParameterDescriptor.getSibsFieldsDictionary().get(entry.getKey()).getFormatedForSecurityKey(entry.getValue()));
        }

        try {
            byte[] digest = null;

            // HMAC_SHA_1 is keyed with the merchant card number's bytes; SHA_1 hashes the buffer
            // with no key. Both use the platform default charset for getBytes.
            if (method == CalcMethod.HMAC_SHA_1) {
                Mac mac = Mac.getInstance(method.toString());
                SecretKeySpec secret = new SecretKeySpec(this.getTPAConfig().getMerchantCardNumber().toString().getBytes(), method.toString());
                mac.init(secret);
                digest = mac.doFinal(keyBuffer.toString().getBytes());
            } else {
                MessageDigest md = MessageDigest.getInstance(method.toString());
                digest = md.digest(keyBuffer.toString().getBytes());
            }

            // Hex-encodes in uppercase, high nibble first: a byte 0x3A gives "3A", so a 20-byte
            // SHA-1 digest becomes 40 characters.
            final String HEXES = "0123456789ABCDEF";
            StringBuilder result = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                result.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
            }

            System.out.println("Buffer: " + keyBuffer.toString());
            System.out.println("Encripted result: " + result.toString());
            
            return result.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
	
	/**
	 * Gets the Date formater
	 * 
	 * @return The date formater
	 */
	public DateFormat getDateFormater() {
		// A new instance is returned on each call, so callers never share one SimpleDateFormat;
		// the pattern gives 14 digits, from year down to seconds.
		return new SimpleDateFormat("yyyyMMddHHmmss");
	}
	
	/**
	 * Gets the TPA Virtual configurations
	 * 
	 * @return The TPA Virtual Configurations
	 */
	public TPAVirtualConfigurations getTPAConfig() {
		return tpaConfig;
	}

	/*
	 * Private methods 
	 */
	
    private Map<String, String> getXMLResponseNodeValues(NodeList nodeList) {

        HashMap<String, String> responseValues = new HashMap<String, String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (SIBSParameterDescriptor.getSibsFieldsDictionary().containsKey(node.getNodeName())) {
                responseValues.put(node.getNodeName(), nodeList.item(i).getTextContent());
            } else if (SIBSParameterDescriptor.INNER_RESPONSE_NODES.contains(node.getNodeName())) {
                responseValues.putAll(this.getXMLResponseNodeValues(node.getChildNodes()));
            }
        }

        return responseValues;
    }
		
	/**
	 * Sends one signed parameter map and returns the parsed reply; every failure, from I/O or XML
	 * parsing to a bad status field, is wrapped in PaymentException, and the connection is
	 * disconnected in all cases.
	 */
	private TPAVirtualResponse internalExecuteMessage(Map<String, String> messageParameters) throws PaymentException {

		HttpsURLConnection connection = null;
		TPAVirtualResponse response = null;

		try {

            DIFLogger.getLogger().debug("Sending TPA Request:\n--------------------------------------------");
			
			// Values are URL-encoded as UTF-8 and each pair is logged in plain form at debug
			// level.
			StringBuffer urlParameters = new StringBuffer();
			for (Entry<String, String> param : messageParameters.entrySet()) {
				if (urlParameters.length() != 0) {
					urlParameters.append("&");
				}
				urlParameters.append(param.getKey()+"="+URLEncoder.encode(param.getValue(), "UTF-8"));
				DIFLogger.getLogger().debug(param.getKey()+"="+param.getValue());
			}
			
			// The endpoint is the mode's base URL followed by "/pvtn", so the base URL must not
			// end with a slash.
			String relativeURLPart = "/pvtn";
			URL url;
			if (this.getTPAConfig().getProductionMode()) {
				url = new URL(this.getTPAConfig().getProductionModeBaseURL()+relativeURLPart);
			} else {
				url = new URL(this.getTPAConfig().getHomologationModeBaseURL()+relativeURLPart);
			}
			
			connection = (HttpsURLConnection) url.openConnection();
			connection.setSSLSocketFactory(this.sslContext.getSocketFactory());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Content-Length counts bytes in the platform default charset; since the URL-encoded
			// body is ASCII, this matches what writeBytes sends, one low byte per char.
			connection.setRequestProperty("Content-Length", "" +	Integer.toString(urlParameters.toString().getBytes().length));
			connection.setRequestProperty("Content-Language", "pt-PT");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
	
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
			wr.writeBytes(urlParameters.toString());
			wr.flush();
			wr.close();
	
			// For an HTTP error status getInputStream throws an IOException, which reaches the
			// PaymentException wrapper.
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			StringBuffer responseString = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				responseString.append(line);
				responseString.append('\r');
			}
			reader.close();
            DIFLogger.getLogger().debug("--------------------------------------------\nResponse:\n--------------------------------------------");
            DIFLogger.getLogger().debug(responseString.toString());
			
			// Parse the response
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
			// Reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource iSource = new InputSource(new StringReader(responseString.toString()));
			Document xmldocument = builder.parse(iSource);
			
			Map<String, String> responseValues = new HashMap<String, String>();
			// Only the children of the document's first child, the root element, are flattened.
			NodeList nodeList = xmldocument.getChildNodes().item(0).getChildNodes();
			responseValues.putAll(this.getXMLResponseNodeValues(nodeList));
			
            // If there were errors with the payment generate a error response
            String errorMessage = responseValues.get("A038");
            // A038 above zero marks an error: the message is that code followed by whichever of
            // A086, XA086, A077 and A078 are present, joined with " - ", such as "5 - text". A
            // missing or non-numeric A038 makes parseInt throw, which becomes a PaymentException.
            if (Integer.parseInt(errorMessage) > 0) {
                if (responseValues.get("A086") != null) {
                    errorMessage += " - " + responseValues.get("A086");
                }
                if (responseValues.get("XA086") != null) {
                    errorMessage += " - " + responseValues.get("XA086");
                }
                if (responseValues.get("A077") != null) {
                    errorMessage += " - " + responseValues.get("A077");
                }
                if (responseValues.get("A078") != null) {
                    errorMessage += " - " + responseValues.get("A078");
                }
                
                response = new TPAVirtualResponse(errorMessage, responseValues);
                
            } else {
                // Zero or a negative A038 yields the success form of TPAVirtualResponse, carrying
                // the same flattened values.
                response = new TPAVirtualResponse(responseValues);
            }

		} catch (Exception e) {
			// The original exception becomes the cause, so callers see one checked exception type
			// for all failures.
			throw new PaymentException(e);
	    } finally {
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    }

		return response;
	}
}
