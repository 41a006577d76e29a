/*
 * Stand-in for the DIF framework's HttpUtils: builds the addresses of the application and of its
 * stages ("page?stage=<id>", relative to the base address).
 */
package pt.bratevex.dif.utils.http;

import javax.servlet.http.HttpServletRequest;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;

/**
 * Application and stage addresses
 */
public class HttpUtils {

	/**
	 * @return the configured address of the application, ending with "/"
	 */
	public static String getBaseURL() {
		return DIFGeneralConfigurationParameters.getInstance().getBaseURL();
	}

	/**
	 * @return the address of the application as the context's request reached it (scheme, host,
	 *         port and context path, ending with "/"), or the configured one when the context has no
	 *         HTTP request
	 */
	public static String getBaseURL(IDIFContext context) {
		Object request = context == null || context.getRequest() == null ? null
				: context.getRequest().getAttribute("originalRequest");

		if (!(request instanceof HttpServletRequest))
			return getBaseURL();

		HttpServletRequest httpRequest = (HttpServletRequest) request;

		return httpRequest.getScheme() + "://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort()
				+ httpRequest.getContextPath() + "/";
	}

	/**
	 * @return the stage's link, relative to the base address
	 */
	public static String getStageLink(String stageID) {
		return "page?stage=" + stageID;
	}

	/**
	 * @param parameters further query parameters, as "name=value" pairs joined by "&"
	 * @return the stage's link with the parameters, relative to the base address
	 */
	public static String getStageLinkWithParameters(String stageID, String parameters) {
		return parameters == null || parameters.isEmpty() ? getStageLink(stageID) : getStageLink(stageID) + "&" + parameters;
	}
}
