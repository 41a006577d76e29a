/*
 * Stand-in for the DIF framework's JSONUtils: reads JSON text into plain Java maps and lists,
 * using Gson.
 */
package pt.bratevex.utils.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * JSON helpers
 */
public class JSONUtils {

	/**
	 * Reads a JSON object. Nested objects come back as java.util.HashMap (a LinkedHashMap, in
	 * document order), arrays as java.util.List, strings as String, booleans as Boolean, numbers as
	 * Long when written without decimals and BigDecimal otherwise (so their digits are kept), and null
	 * as null.
	 *
	 * @param json the JSON text of an object
	 * @return the object's members by name
	 * @throws JsonParseException when the text is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> jsonToMap(String json) {
		JsonElement element = JsonParser.parseString(json);

		if (!element.isJsonObject())
			throw new JsonParseException("Not a JSON object: " + json);

		return (Map<String, Object>) toJava(element);
	}

	/**
	 * @return the plain Java value of a JSON element
	 */
	private static Object toJava(JsonElement element) {
		if (element == null || element.isJsonNull())
			return null;

		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();

			for (Map.Entry<String, JsonElement> member: ((JsonObject) element).entrySet())
				map.put(member.getKey(), toJava(member.getValue()));

			return map;
		}

		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();

			for (JsonElement item: (JsonArray) element)
				list.add(toJava(item));

			return list;
		}

		JsonPrimitive primitive = element.getAsJsonPrimitive();

		if (primitive.isBoolean())
			return primitive.getAsBoolean();

		if (primitive.isNumber()) {
			BigDecimal number = new BigDecimal(primitive.getAsString());

			try {
				return number.scale() <= 0 ? (Object) number.longValueExact() : number;
			} catch (ArithmeticException tooLarge) {
				return number;
			}
		}

		return primitive.getAsString();
	}
}
