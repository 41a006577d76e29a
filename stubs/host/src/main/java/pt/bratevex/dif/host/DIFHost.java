/*
 * Stand-in for the DIF host that loads this module: applies the schema and migrations with
 * Flyway, builds the IoC registry, finds the applications, services and stages of the registered
 * entity packages, runs the applications' @Init methods and serves the stages over HTTP (Jetty,
 * JSP views and images from META-INF/resources on the class path).
 */
package pt.bratevex.dif.host;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.MultipartConfigElement;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;

import com.google.common.reflect.ClassPath;
import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.util.jdbc.DriverDataSource;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.host.gateways.PayPalGateway;
import pt.bratevex.dif.host.gateways.PaylineGateway;
import pt.bratevex.dif.host.gateways.SIBSOPPGateway;
import pt.bratevex.dif.host.gateways.SPG2Gateway;
import pt.bratevex.dif.host.gateways.TPAVirtualGateway;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.sanitycheck.ISanityCheckTestSuite;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * Starts the program
 */
public class DIFHost {

	/** The package of the administration entities, loaded besides the registered ones */
	private static final String ADMIN_PACKAGE = "pt.bratevex.dif.presentation.entities.system.admin";

	private static boolean started;

	private static boolean scanned;

	private static boolean loaded;

	/** The applications, by lower case ID */
	private static final Map<String, Class<?>> applications = new LinkedHashMap<String, Class<?>>();

	/** The services, by lower case ID */
	private static final Map<String, Class<?>> services = new HashMap<String, Class<?>>();

	/** The stages, by lower case ID */
	private static final Map<String, Class<?>> stages = new HashMap<String, Class<?>>();

	/**
	 * Applies the migrations of "migration/dif" to the database of the settings and builds the
	 * IoC registry; once per process
	 */
	public static synchronized void startup() {
		if (started)
			return;

		Properties settings = PropertiesConfigurations.getSettings();
		Flyway flyway = new Flyway();

		// Flyway knows MariaDB through its MySQL metadata
		flyway.setDataSource(new DriverDataSource("org.mariadb.jdbc.Driver", settings.getProperty("db.url") + "&useMysqlMetadata=true",
				settings.getProperty("db.user"), settings.getProperty("db.password", "")));
		flyway.setLocations("migration/dif");
		flyway.migrate();
		for (ISanityCheckTestSuite suite: DIFIoCRegistry.getRegistry().getImplementations(ISanityCheckTestSuite.class))
			for (String line: suite.run())
				DIFLogger.getLogger().info("Sanity check " + suite.getClass().getSimpleName() + ": " + line);
		started = true;
	}

	/**
	 * Finds the applications, services and stages in the packages the bound IEntityRegistrations
	 * register and in the administration package (sub-packages included); once per process
	 *
	 * @throws Exception when the class path cannot be read
	 */
	public static synchronized void scanEntities() throws Exception {
		if (scanned)
			return;

		Set<String> packages = new LinkedHashSet<String>();

		for (IEntityRegistration registration: DIFIoCRegistry.getRegistry().getImplementations(IEntityRegistration.class))
			registration.registerEntitys(packages::add);
		packages.add(ADMIN_PACKAGE);

		ClassPath classPath = ClassPath.from(DIFHost.class.getClassLoader());

		for (String packageName: packages)
			for (ClassPath.ClassInfo classInfo: classPath.getTopLevelClassesRecursive(packageName)) {
				Class<?> entity = classInfo.load();
				ApplicationDefinition application = entity.getAnnotation(ApplicationDefinition.class);
				ServiceDefinition service = entity.getAnnotation(ServiceDefinition.class);
				StageDefinition stage = entity.getAnnotation(StageDefinition.class);

				if (application != null)
					applications.put(application.id().toLowerCase(), entity);
				if (service != null)
					services.put((service.id().isEmpty() ? entity.getSimpleName() : service.id()).toLowerCase(), entity);
				if (stage != null)
					stages.put(getStageID(entity).toLowerCase(), entity);
			}
		DIFLogger.getLogger().info("Entities of " + packages + ": " + applications.size() + " applications, " + services.size() + " services, "
				+ stages.size() + " stages");
		scanned = true;
	}

	/**
	 * Finds the entities and runs each application's @Init methods; once per process
	 *
	 * @throws Exception when the class path cannot be read
	 */
	public static synchronized void loadEntities() throws Exception {
		if (loaded)
			return;

		scanEntities();
		for (Class<?> application: applications.values()) {
			Object instance = application.getDeclaredConstructor().newInstance();

			DIFIoCRegistry.getRegistry().injectMembers(instance);
			for (Method method: application.getMethods())
				if (method.isAnnotationPresent(Init.class))
					try {
						method.invoke(instance);
					} catch (Exception e) {
						DIFLogger.getLogger().warn("The @Init of " + application.getName() + " failed");
						DIFLogger.getLogger().warn(e);
					}
		}
		loaded = true;
	}

	/**
	 * @param stageClass a stage
	 * @return the stage's ID: its @StageDefinition ID, else its class's simple name
	 */
	public static String getStageID(Class<?> stageClass) {
		String id = stageClass.getAnnotation(StageDefinition.class).id();

		return id.isEmpty() ? stageClass.getSimpleName() : id;
	}

	/**
	 * @param stageID the stage's ID, in any case
	 * @return the stage, or null
	 */
	public static Class<?> getStage(String stageID) {
		return stages.get(stageID.toLowerCase());
	}

	/**
	 * @param applicationID the application's ID, in any case
	 * @return the application, or null
	 */
	public static Class<?> getApplication(String applicationID) {
		return applications.get(applicationID.toLowerCase());
	}

	/**
	 * @param serviceID the service's ID, in any case
	 * @return the service, or null
	 */
	public static Class<?> getService(String serviceID) {
		return services.get(serviceID.toLowerCase());
	}

	/**
	 * Starts the program and serves it on localhost: "page?stage=&lt;id&gt;" runs a stage, "*.jsp"
	 * are the views and "img/*" the images found under META-INF/resources on the class path
	 *
	 * @param port the port; 0 for a free one
	 * @return the running server
	 * @throws Exception when the program cannot start
	 */
	public static Server start(int port) throws Exception {
		startup();
		loadEntities();

		Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		File tempDirectory = Files.createTempDirectory("dif-host").toFile();
		List<Resource> views = new ArrayList<Resource>();

		for (URL url: Collections.list(DIFHost.class.getClassLoader().getResources("META-INF/resources")))
			views.add(Resource.newResource(url.toExternalForm().endsWith("/") ? url.toExternalForm() : url.toExternalForm() + "/"));
		if (!views.isEmpty())
			context.setBaseResource(new ResourceCollection(views.toArray(new Resource[0])));
		context.setContextPath("/");
		context.setAttribute("javax.servlet.context.tempdir", tempDirectory);
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.setClassLoader(new URLClassLoader(new URL[0], DIFHost.class.getClassLoader()));
		context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()));

		ServletHolder jsp = new ServletHolder("jsp", JettyJspServlet.class);

		jsp.setInitOrder(0);
		jsp.setInitParameter("compilerSourceVM", "1.8");
		jsp.setInitParameter("compilerTargetVM", "1.8");
		context.addServlet(jsp, "*.jsp");
		context.addServlet(DefaultServlet.class, "/img/*");

		ServletHolder page = new ServletHolder(new StageServlet());

		page.getRegistration().setMultipartConfig(new MultipartConfigElement(tempDirectory.getPath()));
		context.addServlet(page, "/page");
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * @param server a running server
	 * @return the port it listens on
	 */
	public static int getPort(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * Starts the program on the port of the setting "host.port" and serves it until stopped
	 */
	public static void main(String[] args) throws Exception {
		Server server = start(Integer.parseInt(PropertiesConfigurations.getSettings().getProperty("host.port", "8080").trim()));

		// The gateway stand-ins, where the settings point the processors
		SIBSOPPGateway.start(8443);
		SIBSOPPGateway.setWebhook("http://localhost:" + getPort(server) + "/page?stage=EPaymentSIBSOPPDetails",
				PropertiesConfigurations.getSettings().getProperty("dif2/ECommerce/SIBSOPPAuthentication/webHookKey"));
		SPG2Gateway.start(8444);
		TPAVirtualGateway.start(8445);
		PayPalGateway.start(8446);
		PaylineGateway.start(8447);
		DIFLogger.getLogger().info("Serving http://localhost:" + getPort(server) + "/page?stage=<stage ID>");
		server.join();
	}
}
