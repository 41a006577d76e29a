/*
 * Stand-in for the DIF framework's AbstractCalcField: the base of calculated grid fields, which
 * contribute nothing to the page unless they add to it.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A calculated grid field; subclasses give the value and the sort attribute
 */
public abstract class AbstractCalcField implements ICalcField {

	/**
	 * @return a new list, empty, that subclasses add their contributions to
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		return new ArrayList<IDocumentContribution>();
	}

	@Override
	public abstract String getOrderByField();

	@Override
	public abstract String getValue(Object record, String calcFieldID);
}
