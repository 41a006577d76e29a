package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;

/**
 * Interface for the various Business Details calculated fields.
 * 
 */
public interface IPaymentBusinessDetailsCalcField extends ICalcField {

	/**
	 * Allows to get the Business Name used in the UI for the Business Details Panel
	 * 
	 * @return The name for this business
	 */
	public String getBusinessName();

	/**
	 * Get the Calculated Fields
	 * 
	 * @return List containing all the calculated fields.
	 */
	public List<String> getFields();
	
}
