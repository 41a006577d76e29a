/*
 * Prepares a browser form post to the payment gateway. execute reads the payment request and
 * payment record that earlier steps left in the session, builds an ordered map of gateway fields
 * and signs it. It then publishes the map, a submit flag and the gateway URL as stage results for
 * the JSP view. Gateway settings are looked up on every call through the session-scoped
 * configurationId, and the return link points back at the returnURL stage.
 */
package pt.bratevex.dif.ecommerce.entities.tpavirtual;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.model.data.dif.EcommercePayments;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.tpavirtual.TPAVirtualActions;
import pt.bratevex.dif.ecommerce.tpavirtual.TPAVirtualConfigurations;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "TPA Virtual Payment Details", service = "EPaymentDetailsService")
@View(target = "internal/ecommerce/tpavirtualPaymentDetails.jsp")
public class EPaymentDetails {

	/**
	 * Session scope keeps these between requests: configurationId selects the gateway settings on
	 * each lookup, and returnURL names the stage the user is sent back to.
	 */
	@Parameter(scope = ParameterScope.SESSION) protected String	configurationId;
	@Parameter(scope = ParameterScope.SESSION) protected String	returnURL;

	@Context
	IDIFContext													context;
	@InjectParameterErrors
	ParameterErrors												errors;
	@InjectMessages
	Map<String, String>											messages;

	@Execute
	public void execute(IDIFContext context) throws ParameterException, UnrecoverableKeyException, KeyManagementException,
			NoSuchAlgorithmException, CertificateException, FileNotFoundException, KeyStoreException, IOException,
			ConfigurationException {

		this.context.addHTTPHeader("X-Frame-Options", "GOFORIT");

		TPAVirtualConfigurations configs = getConfigTpaVirtual();

		// Both session attributes must already be set; if either is missing, filling the map below
		// throws NullPointerException.
		PaymentRequest request = (PaymentRequest) context.getSession().getAttribute("paymentRequest");

		EcommercePayments paymentRecord = (EcommercePayments) context.getSession().getAttribute("paymentRecord");

		// Insertion order is kept because the key stored under C013 is computed from the entries
		// already in this map, so it has to be put last and covers exactly the fields before it.
		LinkedHashMap<String, String> pedido = new LinkedHashMap<String, String>();
		pedido.put("A030", "H3D0");
		pedido.put("A001", this.getConfigTpaVirtual().getTpaVirtualNumber().toString());
		pedido.put("C007", paymentRecord.getSecurityToken());
		pedido.put("A105", this.getConfigTpaVirtual().getMoedaCode().toString());
		// Always two decimals, with a locale comma turned into a dot: 12.5 gives "12.50", and
		// "12,50" from a comma locale also ends as "12.50".
		pedido.put("A061", new DecimalFormat("#.00").format(request.getAmount()).replace(',', '.'));
		// The gateway sends the user back to the returnURL stage with processPayment=true
		// appended.
		pedido.put("C012", HttpUtils.getBaseURL(context)
				+ HttpUtils.getStageLinkWithParameters(returnURL, "processPayment=true"));
		pedido.put(
				"C013",
				new TPAVirtualActions(getConfigTpaVirtual()).generateSecurityKey(
						TPAVirtualActions.CalcMethod.HMAC_SHA_1, pedido));

		context.addStageResult("requestMapValues", pedido);

		context.addStageResult("submit", "true");

		// Production mode picks the production base URL, otherwise the homologation one, and both
		// get the same servlet path.
		context.addStageResult("targetURL",
				(configs.getProductionMode() ? configs.getProductionModeBaseURL() : configs.getHomologationModeBaseURL())
						+ "/servlet/pvtn");

	}

	public TPAVirtualConfigurations getConfigTpaVirtual() throws ConfigurationException {
		return TPAVirtualConfigurations.getInstance(this.configurationId);
	}

	public String getFormTarget() throws ConfigurationException {
		// _self submits within the current frame when the configuration runs in an iframe; _top
		// replaces the whole window.
		if (getConfigTpaVirtual().getRunInIFrame()) {
			return "_self";
		} else {
			return "_top";
		}
	}

	public EcommercePayments getPaymentRecord() {
		return ((EcommercePayments) context.getSession().getAttribute("paymentRecord"));
	}

	public PaymentRequest getPaymentRequest() {
		return ((PaymentRequest) context.getSession().getAttribute("paymentRequest"));
	}

}
