/*
 * Stand-in for the DIF framework's Decode: a calculated grid field that shows a record
 * attribute's code as its label.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Decodes an attribute's code into its label
 */
public class Decode extends AbstractCalcField {

	private final String attribute;
	private final Map<String, String> labels;

	/**
	 * @param attribute the record attribute holding the code
	 * @param labels    the labels, by code
	 */
	public Decode(String attribute, Map<String, String> labels) {
		this.attribute = attribute;
		this.labels = labels;
	}

	/**
	 * @return the coded attribute, which sorts the field
	 */
	@Override
	public String getOrderByField() {
		return attribute;
	}

	/**
	 * @return the label of the record's code, or null when the code is null or has no label
	 */
	@Override
	public String getValue(Object record, String calcFieldID) {
		String getter = "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);

		try {
			Object code = record.getClass().getMethod(getter).invoke(record);

			return code == null ? null : labels.get(code.toString());
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException("Cannot read " + attribute + " of " + record.getClass().getName(), e);
		}
	}
}
