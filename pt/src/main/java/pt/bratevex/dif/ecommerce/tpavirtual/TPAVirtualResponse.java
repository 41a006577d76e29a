package pt.bratevex.dif.ecommerce.tpavirtual;

import java.util.HashMap;
import java.util.Map;

/**
 * Class holds a response from a SIBS request.
 * 
 */
public class TPAVirtualResponse {
	
	/**
	 * Always null for responses built with the success constructor.
	 */
	private final String errorMessage;
	private final Map<String, String> responseValues;

	private final boolean success;

	/**
	 * Constructor for a success response.
	 * 
	 * @param responseValues
	 *            Response values from SIBS
	 */
	public TPAVirtualResponse(
			Map<String, String> responseValues) {
		// A null map becomes an empty one, so callers can call get without a null check.
		this.responseValues = responseValues != null ? responseValues
				: new HashMap<String, String>();
		this.success = true;
		this.errorMessage = null;
	}

	/**
	 * Constructor for an error response.
	 * 
	 * @param errorMessage
	 *            Error message to be shown
	 * @param responseValues
	 *            Response values from SIBS
	 */
	public TPAVirtualResponse(
			String errorMessage,
			Map<String, String> responseValues) {
		this.errorMessage = errorMessage;
		this.responseValues = responseValues != null ? responseValues
				: new HashMap<String, String>();
		this.success = false;
	}

	/**
	 * @return errorMessage followed by the responseValues
	 */
	public String getErrorMessage() {
		// The map is never null, so the suffix is always added. A success response therefore gives
		// "null (response values: {...})".
		String result = this.errorMessage;
		if (this.responseValues != null) {
			result += " (response values: " + this.responseValues + ")";
		}
		return result;
	}

	/**
	 * @return the responseValues
	 */
	public Map<String, String> getResponseValues() {
		return this.responseValues;
	}

	public boolean isSuccess() {
		return this.success;
	}
}
