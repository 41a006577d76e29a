/*
 * Decrypts an AES-GCM encrypted webhook notification and routes it to the matching payment
 * processor. The IV and authentication tag come from HTTP headers of the original servlet request,
 * and the hex ciphertext comes from the "encryptedBody" parameter. The decrypted JSON is either a
 * test message, which only gets a success status, or a payload whose customParameters.businessID
 * selects a stored EcommercePayments record. That record's processor name picks the IECommerce
 * implementation that handles the payment.
 */
package pt.bratevex.dif.ecommerce.entities.sibsopp;

import java.security.Security;
import java.util.Enumeration;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFResponseStatus;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.http.JSONUtils;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;

/**
 * Stage to process web hook information received from SIBS OPP module.
 */
@StageDefinition(name = "SIBS OPP Payment Details", service = "EPaymentSIBSOPPDetailsService")
public class EPaymentSIBSOPPDetails {

	@Parameter(defaultValue = "ECOMMERCE_MBWAY")
	protected String							   paymentType;
	/**
	 * Resolved from the IoC registry when the stage is built; used only to query the payments
	 * dataset.
	 */
	IECommerceService eCommerceService = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);
	/**
	 * Injected context, which receives the response header and status; the request itself is read
	 * from the context passed to execute.
	 */
	@Context
	IDIFContext context;


	/**
	 * Constructor
	 */
	public EPaymentSIBSOPPDetails() {

	}

	@Execute
	public void execute(IDIFContext context) throws Exception {

		try {
			// Headers are only reachable on the underlying servlet request, stored under the
			// "originalRequest" attribute.
			HttpServletRequest orignalRequest = (HttpServletRequest) context.getRequest().getAttribute("originalRequest");
			this.context.addHTTPHeader("X-Frame-Options", "GOFORIT");
			Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
			String keyFromConfiguration = SIBSOPPAuthenticationConfigurations.getInstance(null).getWebHookKey();
			// Every value of every header is logged, but only when debug logging is on.
			if (DIFLogger.getLogger().isDebugEnabled()) {
				Enumeration<?> names = orignalRequest.getHeaderNames();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					Enumeration<?> values = orignalRequest.getHeaders(name); // support multiple values
					if (values != null) {
						while (values.hasMoreElements()) {
							String value = (String) values.nextElement();
							DIFLogger.getLogger().debug("EPaymentSIBSOPPDetails header:'" + name + "': '" + value + "'");
						}
					}
				}
			}
			String ivFromHttpHeader = orignalRequest.getHeader("x-initialization-vector");
			String authTagFromHttpHeader = orignalRequest.getHeader("x-authentication-tag");
			String httpBody = (String) context.getRequest().getParameter("encryptedBody");
			// All three inputs are required; a blank one aborts before any decryption.
			if (StringUtils.isBlank((ivFromHttpHeader))) {
				throw new Exception("EPaymentSIBSOPPDetails error: HTTP header 'x-initialization-vector' can't be empty!");
			}
			if (StringUtils.isBlank((authTagFromHttpHeader))) {
				throw new Exception("EPaymentSIBSOPPDetails error: HTTP header 'x-authentication-tag' can't be empty!");
			}
			if (StringUtils.isBlank((httpBody))) {
				throw new Exception("EPaymentSIBSOPPDetails error: parameter 'encryptedBody' can't be empty!");
			}
			// All values are hex strings; a malformed one makes parseHexBinary throw
			// IllegalArgumentException.
			byte[] key = javax.xml.bind.DatatypeConverter.parseHexBinary(keyFromConfiguration);
			byte[] iv = javax.xml.bind.DatatypeConverter.parseHexBinary(ivFromHttpHeader);
			byte[] authTag = javax.xml.bind.DatatypeConverter.parseHexBinary(authTagFromHttpHeader);
			byte[] encryptedText = javax.xml.bind.DatatypeConverter.parseHexBinary(httpBody);
			// The GCM cipher expects the tag after the ciphertext, so a 100-byte body plus a
			// 16-byte tag becomes 116 bytes of input.
			byte[] cipherText = ArrayUtils.addAll(encryptedText, authTag);
			// Only the first 32 bytes of the key are used (AES-256); a key shorter than 32 bytes
			// makes this constructor throw.
			SecretKeySpec keySpec = new SecretKeySpec(key, 0, 32, "AES");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			// doFinal verifies the tag, so a wrong key or altered data throws here and nothing is
			// processed.
			byte[] bytes = cipher.doFinal(cipherText);
			String response = new String(bytes);
			Map<String, Object> respMap = JSONUtils.jsonToMap(response);
			// The test message is recognised only by this exact type and payload string.
			if (respMap.get("type") != null && respMap.get("type").equals("test") && respMap.get("payload") != null && ((respMap.get("payload") instanceof String)) &&
					respMap.get("payload").equals("Answer with HTTP(200) if successful") ) {
				// test notification: nothing to process, only answer with success
			} else {
				// Any notification that is not a test must carry a payload map with
				// customParameters, or a cast or null access fails here.
				Map<String, Object> payloadMap = (Map<String, Object>) respMap.get("payload");
				Map<String, Object> customParameters = (Map<String, Object>) payloadMap.get("customParameters");
				String bussinessID = (String) customParameters.get("businessID");
				Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
				query.addFilter(new Filter(EcommercePayments.Fields.BUSINESSID.toString(), FilterType.EQUALS, bussinessID));

				// The business ID must match a stored payment; a missing match is reported as an
				// error.
				EcommercePayments ePayment = query.singleValue();
				if (ePayment == null) {
					throw new Exception("EcommercePayment not found for businessId " +  bussinessID);
				}
				// The stored processor name selects which IECommerce implementation receives the
				// business ID.
				IECommerce<Object> impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class,ePayment.getEcommerceProcessor() );
				impl.processWebPayment(bussinessID);
			}

			// Success is set only after decryption and any processing have completed without an
			// exception.
			this.context.setResponseStatus(DIFResponseStatus.SUCCESS);
		} catch (Exception e) {
			// The failure is printed and rethrown so the caller still sees it.
			e.printStackTrace();
			throw e;
		}
	}

}
