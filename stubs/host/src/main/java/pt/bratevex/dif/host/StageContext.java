/*
 * Stand-in for the DIF host's stage context: what a stage sees of the HTTP request that runs it
 * (parameters, the servlet request as "originalRequest", the caller's address as the client's
 * "ClientRemoteAddress"), its session, and what it answers (status, headers, results for the view).
 */
package pt.bratevex.dif.host;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.bratevex.dif.controller.interfaces.IDIFClient;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFResponseStatus;
import pt.bratevex.dif.controller.objects.RESTAction;

/**
 * The context of one stage execution over HTTP
 */
public class StageContext implements IDIFContext {

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final HostSession session;
	private final Map<String, Object> stageResults = new LinkedHashMap<String, Object>();
	private DIFResponseStatus responseStatus = DIFResponseStatus.SUCCESS;

	private final IDIFClient client = new IDIFClient() {

		@Override
		public Object getAttribute(String name) {
			return "ClientRemoteAddress".equals(name) ? request.getRemoteAddr() : null;
		}
	};

	private final IDIFRequest difRequest = new IDIFRequest() {

		@Override
		public Object getParameter(String name) {
			return request.getParameter(name);
		}

		@Override
		public Map<String, Object> getParameters() {
			Map<String, Object> parameters = new LinkedHashMap<String, Object>();

			for (Map.Entry<String, String[]> parameter: request.getParameterMap().entrySet())
				parameters.put(parameter.getKey(), parameter.getValue()[0]);
			return parameters;
		}

		@Override
		public Object getAttribute(String name) {
			return "originalRequest".equals(name) ? request : request.getAttribute(name);
		}

		@Override
		public RESTAction getRestAction() {
			for (RESTAction action: RESTAction.values())
				if (action.name().equals(request.getMethod()))
					return action;
			return RESTAction.GET;
		}

		@Override
		public IDIFClient getClient() {
			return client;
		}
	};

	StageContext(HttpServletRequest request, HttpServletResponse response, HostSession session) {
		this.request = request;
		this.response = response;
		this.session = session;
	}

	@Override
	public IDIFRequest getRequest() {
		return difRequest;
	}

	@Override
	public IDIFSession getSession() {
		return session;
	}

	@Override
	public DIFResponseStatus getResponseStatus() {
		return responseStatus;
	}

	@Override
	public void setResponseStatus(DIFResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
		response.setStatus(responseStatus.getHttpCode());
	}

	@Override
	public void addHTTPHeader(String name, String value) {
		response.addHeader(name, value);
	}

	@Override
	public void addStageResult(String key, Object value) {
		stageResults.put(key, value);
	}

	@Override
	public Map<String, Object> getStageResults() {
		return stageResults;
	}
}
