package pt.bratevex.dif.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;

/**
 * Starts the program once per test run, served on a free port, and calls it over HTTP
 */
public class TestHost {

	private static Server server;

	/**
	 * An HTTP answer
	 */
	public static class Answer {

		public final int status;
		public final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	public static synchronized void start() throws Exception {
		if (server == null) {
			TestDatabase.start();
			server = DIFHost.start(0);
		}
	}

	/**
	 * GETs "page?" + the query from the program
	 *
	 * @param query the query, its values URL encoded
	 * @param user "user:password" to sign in with, or null
	 */
	public static Answer get(String query, String user) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + DIFHost.getPort(server) + "/page?" + query).openConnection();

		if (user != null)
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));

		int status = connection.getResponseCode();

		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new Answer(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
