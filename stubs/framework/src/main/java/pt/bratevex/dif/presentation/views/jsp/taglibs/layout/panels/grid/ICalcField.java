/*
 * Stand-in for the DIF framework's ICalcField: a grid column whose value is calculated from each
 * record.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A calculated grid field
 */
public interface ICalcField {

	/**
	 * @param tag         the grid tag being rendered
	 * @param calcFieldID the field's ID in the grid
	 * @return what the field adds to the page (as scripts its values call)
	 * @throws ConfigurationException when the field's settings cannot be read
	 */
	List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException;

	/**
	 * @return the record attribute the grid sorts by when sorting by this field, or null when it
	 *         cannot be sorted
	 */
	String getOrderByField();

	/**
	 * @param record      the grid's record
	 * @param calcFieldID the field's ID in the grid
	 * @return the field's value for the record
	 */
	String getValue(Object record, String calcFieldID);
}
