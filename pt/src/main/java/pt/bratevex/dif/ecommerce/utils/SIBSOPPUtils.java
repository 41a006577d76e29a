/*
 * Builds an HTML error text from a result map that holds a description and optionally a code,
 * prefixing a category title when the code matches one of several regular expressions.
 */
package pt.bratevex.dif.ecommerce.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SIBSOPPUtils {

	public static String getFriendlyMessageError(Map<String, Object> resultMap) {
		String result = "";
		String errorCode = "";
		
		// Without a code entry, the output is just the bold description. The description entry
		// must always be present, since toString is called on it.
		if (resultMap.containsKey("code")) {
			errorCode   = resultMap.get("code").toString();
	        Map<String, String> regularExpressionTitles = new HashMap<String, String>();
	        regularExpressionTitles.put("^(800\\.[17]00|800\\.800\\.[123])",                      "Rejections by the external bank or similar payment system");
	        regularExpressionTitles.put("^(000\\.400\\.[1][0-9][1-9]|000\\.400\\.2)",             "Rejections due to 3Dsecure and Intercard risk checks");
	        regularExpressionTitles.put("^(900\\.[1234]00|000\\.400\\.030)",                      "Rejections due to communication errors");
	        regularExpressionTitles.put("^(800\\.[56]|999\\.|600\\.1|800\\.800\\.[84])",          "Rejections due to system errors");
	        regularExpressionTitles.put("^(100\\.39[765])",                                       "Rejections due to error in asynchronous workflow");

	        // The first matching category is prefixed to the description
	        for (Map.Entry<String, String> entry : regularExpressionTitles.entrySet()) {

	            Pattern pattern = Pattern.compile(entry.getKey());
	            Matcher matcher = pattern.matcher(errorCode);

	            // lookingAt anchors at the start of the code but need not consume all of it, so
	            // 800.100.152 matches 800\.[17]00 through its first seven characters.
	            if (matcher.lookingAt()) {
	                result = result + entry.getValue() + ", ";
	                break;
	            }
	        }
	        // The code is appended in brackets after the description only when it was present.
	        errorCode = " [" + errorCode + "]";
		}
		result = result + "<b>" + resultMap.get("description").toString() + "</b>" + errorCode;
		return result;
	}
	
	
	/**
	 * Prints: Rejections by the external bank or similar payment system, <b>transaction declined
	 * by authorization system</b> [800.100.152].
	 */
	public static void main(String[] args) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		resultMap.put("code", "800.100.152");
		resultMap.put("description", "transaction declined by authorization system");
		
		System.out.println(SIBSOPPUtils.getFriendlyMessageError(resultMap)); 
		
	}
}
