/*
 * Checks that SIBSOPPUtils.getFriendlyMessageError turns a result map's "code" and "description"
 * into HTML text: the bold description, then the code in brackets, led by a category phrase only
 * when the code has one.
 */
package pt.bratevex.dif.ecommerce.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SIBSOPPUtilsTest {

	private static Map<String, Object> result(String code, String description) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", code);
		resultMap.put("description", description);
		return resultMap;
	}

	@Test
	public void rejectionCodeGetsItsCategoryAndCode() {
		assertEquals("Rejections by the external bank or similar payment system, <b>transaction declined by authorization system</b> [800.100.152]",
				SIBSOPPUtils.getFriendlyMessageError(result("800.100.152", "transaction declined by authorization system")));
	}

	@Test
	public void unknownCodeGetsOnlyTheDescriptionAndCode() {
		// 000.100.110 gets no category, so nothing comes before the bold description.
		assertEquals("<b>request successfully processed</b> [000.100.110]",
				SIBSOPPUtils.getFriendlyMessageError(result("000.100.110", "request successfully processed")));
	}
}
