/*
 * Stand-in for the DIF framework's AbstractJSONResponseDataSetGrid: the JSON answer of a grid over
 * a dataset, set up with its fields, calculated fields, filters, mandatory sorts and the REST
 * actions it handles. The grid asks with plain request parameters: "start" (the first row, from 0)
 * and "limit" (how many; all when missing or 0), "sort" (a field) and "dir" (ASC or DESC),
 * "fields" (comma separated; all when missing). The answer is {"total": n, "rows": [{field: value,
 * ...}, ...]}.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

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

	/**
	 * Answers the grid's request: the page of records it asks for, sorted by the mandatory sorts
	 * then by the one it asks for. A PUT, when the grid handles it, is answered with the record
	 * named by the first REST action attribute of the JSON body, as it is after the stage's work.
	 */
	@Override
	public String toJSON(IDIFContext context) throws Exception {
		IDIFRequest request = context.getRequest();
		Query<T> query = dataSet.query();
		List<T> records;
		long total;

		if (RESTAction.PUT.equals(request.getRestAction()) && handledRESTActions.contains(RESTAction.PUT)) {
			String key = restActionAttributes.get(0);

			records = query.equals(key, (String) getBeanAttributesFromJSONRequestBody(context).get(key)).asList();
			total = records.size();
		} else {
			for (Filter filter: filters)
				query.addFilter(filter);
			for (Sort sort: mandatorySorts)
				query.sortBy(sort.getAttribute(), sort.getMode());

			String sort = StringUtils.toStringOrNull(request.getParameter("sort"));
			String sortAttribute = calculatedFields.containsKey(sort) ? calculatedFields.get(sort).getOrderByField() : null;

			if (sortAttribute == null && fields.contains(sort))
				sortAttribute = sort;
			if (sortAttribute != null)
				query.sortBy(sortAttribute, "DESC".equalsIgnoreCase(StringUtils.toStringOrNull(request.getParameter("dir"))) ? SortMode.DESCENDING : SortMode.ASCENDING);

			total = query.count();
			records = query.asList(getNumber(request, "start"), getNumber(request, "limit"));
		}

		String requestedFields = StringUtils.toStringOrNull(request.getParameter("fields"));
		List<String> shownFields = requestedFields == null ? null : Arrays.asList(requestedFields.split(","));
		JsonArray rows = new JsonArray();

		for (T record: records) {
			JsonObject row = new JsonObject();

			for (String field: fields)
				if (shownFields == null || shownFields.contains(field))
					row.add(field, toJSON(getAttribute(record, field)));
			for (Map.Entry<String, ICalcField> calculatedField: calculatedFields.entrySet())
				if (shownFields == null || shownFields.contains(calculatedField.getKey()))
					row.add(calculatedField.getKey(), toJSON(calculatedField.getValue().getValue(record, calculatedField.getKey())));
			rows.add(row);
		}

		JsonObject answer = new JsonObject();
		answer.addProperty("total", total);
		answer.add("rows", rows);
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(answer);
	}

	/**
	 * @return the request's whole number parameter, 0 when missing
	 */
	private static int getNumber(IDIFRequest request, String name) {
		String value = StringUtils.toStringOrNull(request.getParameter(name));

		return StringUtils.isBlank(value) ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * @return the value of a record's attribute, read by its getter
	 */
	private static Object getAttribute(Object record, String attribute) throws ReflectiveOperationException {
		Method getter = record.getClass().getMethod("get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1));

		return getter.invoke(record);
	}

	/**
	 * @return a value as JSON: numbers and booleans as they are, dates as dd-MM-yyyy HH:mm:ss,
	 *         anything else as its text
	 */
	private static JsonElement toJSON(Object value) {
		if (value == null)
			return JsonNull.INSTANCE;
		if (value instanceof Number)
			return new JsonPrimitive((Number) value);
		if (value instanceof Boolean)
			return new JsonPrimitive((Boolean) value);
		if (value instanceof Date)
			return new JsonPrimitive(DateUtils.simpleDateTimeToString((Date) value));
		return new JsonPrimitive(value.toString());
	}
}
