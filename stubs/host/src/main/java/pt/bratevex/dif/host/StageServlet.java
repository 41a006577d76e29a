/*
 * Stand-in for the DIF host's dispatcher: "page?stage=<id>" checks the caller's access, makes the
 * stage, injects its context, parameters, messages, parameter errors and IoC members, then runs the
 * named event ("event=<name>"; a form submit whose parameters broke their constraints is answered
 * 400 with its parameter errors) and writes its result (an IJSONResponse as its JSON, a document as
 * its bytes, anything else as JSON by Gson), or runs @Execute and renders the @View JSP.
 */
package pt.bratevex.dif.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import com.google.gson.Gson;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFResponseStatus;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.DateUtils;

/**
 * Runs stages
 */
public class StageServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String stageID = request.getParameter("stage");
		Class<?> stageClass = stageID == null ? null : DIFHost.getStage(stageID);

		if (stageClass == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No stage " + stageID);
			return;
		}

		HostSession session = HostSession.of(request.getSession());

		if (request.getHeader("Authorization") != null)
			session.signIn(request.getHeader("Authorization"));

		int refusal = getRefusal(stageClass, session.getUser());

		if (refusal == HttpServletResponse.SC_UNAUTHORIZED)
			response.setHeader("WWW-Authenticate", "Basic realm=\"DIF\"");
		if (refusal != 0) {
			response.sendError(refusal);
			return;
		}

		String event = request.getParameter("event");
		Method eventMethod = event == null ? null : getEventMethod(stageClass, event);

		if (event != null && eventMethod == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No event " + event + " in stage " + stageID);
			return;
		}

		StageContext context = new StageContext(request, response, session);

		try {
			Object stage = stageClass.getDeclaredConstructor().newInstance();
			String submittedForm = eventMethod == null || !eventMethod.isAnnotationPresent(OnAJAXSubmit.class) ? null
					: eventMethod.getAnnotation(OnAJAXSubmit.class).value();

			DIFIoCRegistry.getRegistry().injectMembers(stage);
			ParameterErrors errors = inject(stage, request, context, session, submittedForm);

			// A submitted form whose parameters broke their constraints is answered with its errors
			if (submittedForm != null && errors.hasErrors()) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				response.setContentType("application/json;charset=UTF-8");
				response.getWriter().write(new Gson().toJson(errors));
				return;
			}
			if (eventMethod != null) {
				Object result = run(stage, eventMethod, context);

				if (result instanceof IDocumentResponse)
					write((IDocumentResponse) result, response);
				else if (eventMethod.getReturnType() != void.class) {
					response.setContentType("application/json;charset=UTF-8");
					response.getWriter().write(result instanceof IJSONResponse ? ((IJSONResponse) result).toJSON(context) : new Gson().toJson(result));
				}
				return;
			}

			for (Method method: stageClass.getMethods())
				if (method.isAnnotationPresent(Execute.class))
					run(stage, method, context);

			View view = stageClass.getAnnotation(View.class);

			if (view != null) {
				request.setAttribute("stage", stage);
				request.setAttribute("messages", getMessages(stageClass));
				for (Map.Entry<String, Object> result: context.getStageResults().entrySet())
					request.setAttribute(result.getKey(), result.getValue());
				request.getRequestDispatcher("/" + view.target()).forward(request, response);
			}
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;

			DIFLogger.getLogger().warn("Stage " + stageID + " failed");
			DIFLogger.getLogger().warn(cause);
			if (!response.isCommitted())
				response.sendError(context.getResponseStatus() == DIFResponseStatus.SUCCESS ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR
						: context.getResponseStatus().getHttpCode(), String.valueOf(cause));
		}
	}

	/**
	 * Stages whose @DispatcherMode does not authenticate, and stages of services without
	 * @AccessControl, are open; the others need a signed in user of one of the service's groups
	 *
	 * @return 0 when the user may run the stage, else the HTTP status of the refusal
	 */
	private static int getRefusal(Class<?> stageClass, HostSession.User user) {
		DispatcherMode mode = stageClass.getAnnotation(DispatcherMode.class);
		Class<?> service = DIFHost.getService(stageClass.getAnnotation(StageDefinition.class).service());
		AccessControl accessControl = service == null ? null : service.getAnnotation(AccessControl.class);

		if ((mode != null && !mode.authenticate()) || accessControl == null || accessControl.groups().isEmpty())
			return 0;
		if (user == null)
			return HttpServletResponse.SC_UNAUTHORIZED;
		if (mode != null && !mode.authorize())
			return 0;
		for (String group: accessControl.groups().split(","))
			if (user.isInGroup(group))
				return 0;
		return HttpServletResponse.SC_FORBIDDEN;
	}

	/**
	 * @return the stage's method that serves the named AJAX request, AJAX form submit or document,
	 *         or null
	 */
	private static Method getEventMethod(Class<?> stageClass, String event) {
		for (Method method: stageClass.getMethods()) {
			OnAJAX ajax = method.getAnnotation(OnAJAX.class);
			OnAJAXSubmit submit = method.getAnnotation(OnAJAXSubmit.class);
			OnDocument document = method.getAnnotation(OnDocument.class);

			if ((ajax != null && ajax.value().equals(event)) || (submit != null && submit.value().equals(event))
					|| (document != null && document.value().equals(event)))
				return method;
		}
		return null;
	}

	/**
	 * Runs a stage method, giving it the context where it takes an IDIFContext
	 */
	private static Object run(Object stage, Method method, IDIFContext context) throws Exception {
		Object[] arguments = new Object[method.getParameterCount()];

		for (int i = 0; i < arguments.length; i++)
			if (method.getParameterTypes()[i].isAssignableFrom(IDIFContext.class))
				arguments[i] = context;
		return method.invoke(stage, arguments);
	}

	/**
	 * Sets the stage's @Context, @InjectMessages, @InjectParameterErrors and @Parameter fields
	 *
	 * @param submittedForm the ID of the form the request submits, or null
	 * @return the errors of the parameters of no form or of the submitted form
	 */
	private static ParameterErrors inject(Object stage, HttpServletRequest request, StageContext context, HostSession session, String submittedForm)
			throws Exception {
		ParameterErrors errors = new ParameterErrors();

		for (Class<?> type = stage.getClass(); type != Object.class; type = type.getSuperclass())
			for (Field field: type.getDeclaredFields()) {
				field.setAccessible(true);
				if (field.isAnnotationPresent(Context.class))
					field.set(stage, context);
				else if (field.isAnnotationPresent(InjectMessages.class))
					field.set(stage, getMessages(stage.getClass()));
				else if (field.isAnnotationPresent(InjectParameterErrors.class))
					field.set(stage, errors);
				else if (field.isAnnotationPresent(Parameter.class)) {
					String form = field.getAnnotation(Parameter.class).linkToForm();

					field.set(stage, getParameter(stage.getClass(), field, request, session, form.isEmpty() || form.equals(submittedForm) ? errors
							: new ParameterErrors()));
				}
			}
		return errors;
	}

	/**
	 * @return the messages of "&lt;stage class&gt;.properties" beside the stage's class, by key;
	 *         empty when there is no such file
	 */
	private static Map<String, String> getMessages(Class<?> stageClass) throws IOException {
		Map<String, String> messages = new HashMap<String, String>();

		try (InputStream in = stageClass.getResourceAsStream(stageClass.getSimpleName() + ".properties")) {
			if (in != null) {
				Properties properties = new Properties();

				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				for (String key: properties.stringPropertyNames())
					messages.put(key, properties.getProperty(key));
			}
		}
		return messages;
	}

	/**
	 * The value of a parameter field: the request's (an uploaded file for a DocumentRepositoryEntry),
	 * else the session's for session scope, else the default value, turned into the field's type.
	 * A missing required value, a file over its "maxfilesize" or a value that cannot be turned
	 * into the type gives null and, for a parameter of no form or of the submitted form, a
	 * parameter error.
	 */
	private static Object getParameter(Class<?> stageClass, Field field, HttpServletRequest request, HostSession session, ParameterErrors errors)
			throws IOException, ServletException {
		Parameter parameter = field.getAnnotation(Parameter.class);
		List<String> constraints = Arrays.asList(parameter.constraints().split(","));
		String name = field.getName();
		Object value = field.getType() == DocumentRepositoryEntry.class ? getUpload(request, name) : request.getParameter(name);

		if ("".equals(value))
			value = null;
		if (parameter.scope() == ParameterScope.SESSION) {
			String key = stageClass.getName() + "." + name;

			if (value == null)
				value = session.getAttribute(key);
			else
				session.addAttribute(key, value);
		}
		if (value == null && !parameter.defaultValue().isEmpty())
			value = parameter.defaultValue();

		if (value == null) {
			if (constraints.contains("required"))
				errors.addParameterError(name, "required");
			return null;
		}
		if (value instanceof DocumentRepositoryEntry) {
			for (String constraint: constraints)
				if (constraint.startsWith("maxfilesize=") && ((DocumentRepositoryEntry) value).getBytes().length > Long.parseLong(constraint.substring(12))) {
					errors.addParameterError(name, constraint);
					return null;
				}
			return value;
		}
		try {
			return convert((String) value, field.getType());
		} catch (Exception e) {
			errors.addParameterError(name, "invalid value " + value);
			return null;
		}
	}

	/**
	 * @return the file uploaded under the name in a multipart request, with its extension as type,
	 *         or null
	 */
	private static DocumentRepositoryEntry getUpload(HttpServletRequest request, String name) throws IOException, ServletException {
		if (request.getContentType() == null || !request.getContentType().startsWith("multipart/form-data"))
			return null;

		Part part = request.getPart(name);

		if (part == null || part.getSubmittedFileName() == null || part.getSize() == 0)
			return null;

		String fileName = part.getSubmittedFileName();

		try (InputStream in = part.getInputStream()) {
			return new DocumentRepositoryEntry(fileName, fileName.substring(fileName.lastIndexOf('.') + 1), in.readAllBytes());
		}
	}

	/**
	 * Turns a request value into a field type
	 */
	private static Object convert(String value, Class<?> type) throws Exception {
		if (type == Long.class)
			return Long.valueOf(value);
		if (type == Integer.class)
			return Integer.valueOf(value);
		if (type == Boolean.class)
			return Boolean.valueOf(value);
		if (type == java.util.Date.class)
			return DateUtils.stringToSimpleDate(value);
		if (type == BigDecimal.class)
			return new BigDecimal(value);
		return value;
	}

	/**
	 * Writes a document as the answer, with its type
	 */
	private static void write(IDocumentResponse document, HttpServletResponse response) throws IOException {
		response.setContentType(document.getMimeType());
		if (document.getName() != null && !document.getName().isEmpty())
			response.setHeader("Content-Disposition", "attachment; filename=\"" + document.getName() + "\"");
		if (document.getData() != null)
			try (InputStream in = document.getData()) {
				in.transferTo(response.getOutputStream());
			}
	}
}
