/*
 * Stand-in for the DIF framework's HTTP JSONUtils: reads JSON answers into plain Java maps and
 * lists, as pt.bratevex.utils.common.JSONUtils does.
 */
package pt.bratevex.dif.utils.http;

import java.util.Map;

/**
 * JSON helpers for HTTP answers
 */
public class JSONUtils {

	/**
	 * Reads a JSON object; see {@link pt.bratevex.utils.common.JSONUtils#jsonToMap(String)} for the
	 * types of the values
	 */
	public static Map<String, Object> jsonToMap(String json) {
		return pt.bratevex.utils.common.JSONUtils.jsonToMap(json);
	}
}
