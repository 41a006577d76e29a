/*
 * Stand-in for the DIF framework's IObjectFormatter: implemented by objects that say how
 * ObjectFormatter writes them.
 */
package pt.bratevex.dif.utils;

import java.util.List;

/**
 * An object that gives its own named values to an ObjectFormatter
 */
public interface IObjectFormatter {

	/**
	 * @param format the form to write in
	 * @param dumpedObjects the objects already written; null when none
	 * @return a formatter holding this object's named values
	 */
	public ObjectFormatter toObjectFormatter(ObjectFormatter.Format format, List<Object> dumpedObjects);
}
