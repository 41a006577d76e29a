/*
 * Stand-in for the DIF framework's JSONResponseDataSetGrid: the JSON answer of a grid over a
 * dataset.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Arrays;

import pt.bratevex.dif.model.dataset.IDataSet;

/**
 * A grid's JSON answer over a dataset
 *
 * @param <T> the dataset's record type
 */
public class JSONResponseDataSetGrid<T> extends AbstractJSONResponseDataSetGrid<T> {

	/**
	 * @param dataSet the dataset the grid shows
	 */
	public JSONResponseDataSetGrid(IDataSet<T> dataSet) {
		super(dataSet);
	}

	/**
	 * @param dataSet the dataset the grid shows
	 * @param fields  the record fields it shows
	 */
	public JSONResponseDataSetGrid(IDataSet<T> dataSet, String[] fields) {
		super(dataSet);
		this.fields.addAll(Arrays.asList(fields));
	}
}
