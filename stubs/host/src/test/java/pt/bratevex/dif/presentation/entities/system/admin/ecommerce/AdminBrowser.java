package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pt.bratevex.dif.host.DIFHost;
import pt.bratevex.dif.host.TestDatabase;

/**
 * An administrator's browser on the program, served on a free port once per test run: signs in
 * with HTTP Basic, keeps its session's cookie and calls the stages' events as the views do
 */
class AdminBrowser {

	private static Server server;

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	AdminBrowser() throws Exception {
		synchronized (AdminBrowser.class) {
			if (server == null) {
				TestDatabase.start();
				server = DIFHost.start(0);
			}
		}
	}

	/**
	 * Sends a request to "page?" + the query, which must answer 200
	 */
	HttpResponse<byte[]> send(String method, String query, String contentType, byte[] body) throws Exception {
		return send(method, query, contentType, body, 200);
	}

	/**
	 * Sends a request to "page?" + the query, which must answer the status
	 */
	HttpResponse<byte[]> send(String method, String query, String contentType, byte[] body, int status) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + DIFHost.getPort(server) + "/page?" + query))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));

		if (contentType != null)
			request.header("Content-Type", contentType);

		HttpResponse<byte[]> response = client.send(request.build(), BodyHandlers.ofByteArray());

		assertEquals(new String(response.body(), StandardCharsets.UTF_8), status, response.statusCode());
		return response;
	}

	/**
	 * @return the JSON answer of a GET
	 */
	JsonObject get(String query) throws Exception {
		return JsonParser.parseString(new String(send("GET", query, null, null).body(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/**
	 * @return the JSON answer of a PUT of a JSON body
	 */
	JsonObject put(String query, String json) throws Exception {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);

		return JsonParser.parseString(new String(send("PUT", query, "application/json", body).body(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/**
	 * Submits a form of a file and a text field, as multipart, which must answer the status
	 *
	 * @return the answer
	 */
	String submit(String query, String fileField, String fileName, byte[] file, String field, String value, int status) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		body.write(("--B\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n--B\r\nContent-Disposition: form-data; name=\""
				+ fileField + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
		return new String(send("POST", query, "multipart/form-data; boundary=B", body.toByteArray(), status).body(), StandardCharsets.UTF_8);
	}

	/**
	 * @return the last state of a server process, asked for until it has ended or failed
	 */
	JsonObject follow(String query) throws Exception {
		JsonObject process = get(query);

		for (int i = 0; i < 100 && !process.get("ended").getAsBoolean() && !process.get("failed").getAsBoolean(); i++) {
			Thread.sleep(100);
			process = get(query);
		}
		return process;
	}
}
