/*
 * Stand-in for the DIF framework's AbstractJSONResponseDataSetGrid: the JSON answer of a grid over
 * a dataset, set up with its fields, calculated fields, filters, mandatory sorts and the REST
 * actions it handles.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;

/**
 * A grid's JSON answer over a dataset
 *
 * @param <T> the dataset's record type
 */
public abstract class AbstractJSONResponseDataSetGrid<T> implements IJSONResponse {

	protected final IDataSet<T> dataSet;
	protected final List<String> fields = new ArrayList<String>();
	protected final Map<String, ICalcField> calculatedFields = new LinkedHashMap<String, ICalcField>();
	protected final List<Filter> filters = new ArrayList<Filter>();
	protected final List<Sort> mandatorySorts = new ArrayList<Sort>();
	protected final Set<RESTAction> handledRESTActions = EnumSet.noneOf(RESTAction.class);
	protected final List<String> restActionAttributes = new ArrayList<String>();
	private Map<String, Object> requestBodyAttributes;

	/**
	 * @param dataSet the dataset the grid shows
	 */
	protected AbstractJSONResponseDataSetGrid(IDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * Adds fields of the records, named by the constants' toString()
	 *
	 * @param fields the entity's field constants
	 */
	public void addFields(Enum<?>... fields) {
		for (Enum<?> field: fields)
			this.fields.add(field.toString());
	}

	/**
	 * Adds a calculated field, which replaces a record field of the same name
	 *
	 * @param calcFieldID the field's name
	 * @param calcField   what calculates it
	 */
	public void addCalculatedField(String calcFieldID, ICalcField calcField) {
		calculatedFields.put(calcFieldID, calcField);
	}

	/**
	 * @param filter a filter every answer applies
	 */
	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	/**
	 * @param sort a sort every answer applies before the one the grid asks for
	 */
	public void addMandatorySort(Sort sort) {
		mandatorySorts.add(sort);
	}

	/**
	 * Says which REST actions the grid handles
	 *
	 * @param get        whether it handles GET
	 * @param post       whether it handles POST
	 * @param put        whether it handles PUT
	 * @param delete     whether it handles DELETE
	 * @param attributes the record attributes the actions work on
	 */
	public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete, String[] attributes) {
		handledRESTActions.clear();
		if (get)
			handledRESTActions.add(RESTAction.GET);
		if (post)
			handledRESTActions.add(RESTAction.POST);
		if (put)
			handledRESTActions.add(RESTAction.PUT);
		if (delete)
			handledRESTActions.add(RESTAction.DELETE);
		restActionAttributes.clear();
		restActionAttributes.addAll(Arrays.asList(attributes));
	}

	/**
	 * Says which REST actions the grid handles
	 *
	 * @param attributes the comma separated record attributes the actions work on
	 * @see #setHandleRESTActions(boolean, boolean, boolean, boolean, String[])
	 */
	public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete, String attributes) {
		setHandleRESTActions(get, post, put, delete, attributes.split(","));
	}

	/**
	 * Reads the record the grid sent as the JSON body of the request (read once, then kept)
	 *
	 * @param context the stage's context
	 * @return the record's attributes as text, by name; empty when the request has no JSON object
	 *         body
	 */
	public Map<String, Object> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
		if (requestBodyAttributes == null) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			Object request = context.getRequest().getAttribute("originalRequest");

			if (request instanceof HttpServletRequest)
				try (Reader reader = ((HttpServletRequest) request).getReader()) {
					JsonElement body = JsonParser.parseReader(reader);

					if (body.isJsonObject())
						for (Map.Entry<String, JsonElement> attribute: body.getAsJsonObject().entrySet())
							attributes.put(attribute.getKey(), attribute.getValue().isJsonNull() ? null
									: attribute.getValue().isJsonPrimitive() ? attribute.getValue().getAsString() : attribute.getValue().toString());
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read the request body", e);
				}
			requestBodyAttributes = attributes;
		}
		return requestBodyAttributes;
	}
}
