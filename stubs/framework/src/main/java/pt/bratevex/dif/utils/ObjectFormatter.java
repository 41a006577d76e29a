/*
 * Stand-in for the DIF framework's ObjectFormatter: writes an object's named values as readable
 * text, one "name: value" line each.
 */
package pt.bratevex.dif.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects named values and writes them as text, one "name: value" line each. A value that is an
 * IObjectFormatter is written below its name, indented, unless it was already written by this
 * formatter or one it belongs to (so cycles end).
 */
public class ObjectFormatter {

	/**
	 * The forms an object can be written in
	 */
	public enum Format {
		TEXT
	}

	private final Format format;

	/** The objects already written, shared with the formatters of nested objects */
	private final List<Object> dumpedObjects;

	private final List<String> names = new ArrayList<String>();

	private final List<Object> values = new ArrayList<Object>();

	public ObjectFormatter() {
		this(Format.TEXT, null);
	}

	/**
	 * @param dumpedObjects the objects already written by the formatters this one belongs to; null
	 *            for a new list
	 */
	public ObjectFormatter(Format format, List<Object> dumpedObjects) {
		this.format = format;
		this.dumpedObjects = dumpedObjects == null ? new ArrayList<Object>() : dumpedObjects;
	}

	/**
	 * Adds a named value
	 */
	public void addItem(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * @return the named values as text, one "name: value" line each
	 */
	public String getFormatedObject() {
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			String text;

			if (value instanceof IObjectFormatter) {
				if (isDumped(value))
					text = "(" + value.getClass().getSimpleName() + " already shown)";
				else {
					dumpedObjects.add(value);
					text = "\n" + ((IObjectFormatter) value).toObjectFormatter(format, dumpedObjects).getFormatedObject();
				}
			} else
				text = String.valueOf(value);

			if (result.length() > 0)
				result.append("\n");
			result.append(names.get(i)).append(text.startsWith("\n") ? ":" : ": ").append(text.replace("\n", "\n    "));
		}

		return result.toString();
	}

	/**
	 * @return true when this very object was already written
	 */
	private boolean isDumped(Object value) {
		for (Object dumped: dumpedObjects)
			if (dumped == value)
				return true;

		return false;
	}
}
