/*
 * Stand-in for the SIBS SPG2 payment gateway (payments API v2 and its card form) that the SPG2 MB WAY,
 * Multibanco reference and card processors call: an HTTPS server on localhost that keeps each
 * transaction it is sent and answers the checkout, MB WAY purchase, reference generation and status
 * calls from it. The paying customer pays or declines through its pages or static methods, and the
 * gateway then posts the encrypted webhook notification to the merchant, as the real one does.
 */
package pt.bratevex.dif.host.gateways;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The gateway: POST /api/v2/payments (checkout), POST /api/v2/payments/&lt;id&gt;/mbway-id/purchase,
 * POST /api/v2/payments/&lt;id&gt;/service-reference/generate, GET /api/v2/payments/status?merchantTransactionId=...,
 * the card form GET /assets/js/widget.js?id=..., and the customer's side: POST /customer/pay|decline?id=...
 * (also static methods). Settings: "spg2.webhookURL" (where notifications are posted) and
 * "spg2.webhookKey" (the merchant's webhook key, base64). Its TLS key is the one of
 * target/localhost.p12 beside the stand-ins' classes.
 */
public class SPG2Gateway {

	/** Path of the payments API */
	public static final String PAYMENTS = "/api/v2/payments";

	/** Path of the card form that the card processor redirects the customer to */
	public static final String WIDGET = "/assets/js/widget.js";

	private static final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();

	private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 100000000L);

	private static final SecureRandom random = new SecureRandom();

	private static HttpsServer server;

	/**
	 * A payment the gateway was sent: opened by a checkout, Pending until the customer pays it
	 * (Success) or declines it (Declined)
	 */
	private static class Transaction {
		String id, signature, merchantTransactionId, paymentType, paymentMethod, entity, reference, finalDatetime, endTime;
		String status = "Pending";
		JsonArray paymentMethods;
		JsonObject merchant;
		BigDecimal amount;
	}

	/**
	 * Starts the gateway on the port, once per process
	 */
	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			char[] password = "changeit".toCharArray();
			Path classes = Paths.get(SPG2Gateway.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(classes.resolveSibling("localhost.p12"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);

			server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext(PAYMENTS, SPG2Gateway::payments);
			server.createContext(WIDGET, SPG2Gateway::widget);
			server.createContext("/customer/", SPG2Gateway::customer);
			// The webhook the customer's payment posts is processed by calling the status back
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("The SPG2 gateway stand-in did not start: " + e, e);
		}
	}

	/**
	 * The customer pays the transaction (its transaction ID, merchant transaction ID or Multibanco
	 * reference); a card checkout is paid by card. The webhook is not posted (see sendWebhook).
	 */
	public static void pay(String id) {
		finish(id, "Success");
	}

	/**
	 * The customer declines the transaction (its transaction ID, merchant transaction ID or reference)
	 */
	public static void decline(String id) {
		finish(id, "Declined");
	}

	/**
	 * Posts the notification of the transaction's state to the merchant's webhook
	 *
	 * @return the merchant's answer
	 */
	public static String sendWebhook(String id) throws Exception {
		Transaction transaction = find(id);
		JsonObject notification;

		synchronized (transaction) {
			notification = status(transaction);
		}
		JsonObject merchant = new JsonObject();
		merchant.add("terminalId", transaction.merchant.get("terminalId"));
		merchant.addProperty("transactionId", transaction.merchantTransactionId);
		notification.add("merchant", merchant);
		return notify(notification);
	}

	/**
	 * Posts the test notification that the gateway's back office sends to check the merchant's webhook
	 *
	 * @return the merchant's answer
	 */
	public static String sendWebhookTest() throws Exception {
		JsonObject merchant = new JsonObject();
		merchant.addProperty("transactionId", "WebhookTest");
		JsonObject notification = new JsonObject();
		notification.add("merchant", merchant);
		notification.addProperty("transactionID", "WebhookTest");
		return notify(notification);
	}

	/**
	 * Encrypts the notification with the webhook key (AES-GCM: base64 body, initialization vector
	 * and authentication tag in headers) and posts it
	 */
	private static String notify(JsonObject notification) throws Exception {
		String target = PropertiesConfigurations.getSettings().getProperty("spg2.webhookURL", "").trim();
		if (target.isEmpty())
			throw new IllegalStateException("No webhook URL is set (spg2.webhookURL)");

		notification.addProperty("notificationID", UUID.randomUUID().toString());
		byte[] key = Base64.getDecoder().decode(PropertiesConfigurations.getSettings().getProperty("spg2.webhookKey", "").trim());
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(notification.toString().getBytes(StandardCharsets.UTF_8));

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/plain");
		connection.setRequestProperty("x-initialization-vector", Base64.getEncoder().encodeToString(iv));
		connection.setRequestProperty("x-authentication-tag", Base64.getEncoder().encodeToString(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length)));
		try (OutputStream out = connection.getOutputStream()) {
			out.write(Base64.getEncoder().encode(Arrays.copyOf(sealed, sealed.length - 16)));
		}
		int code = connection.getResponseCode();
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return code == 200 ? answer : "HTTP " + code + " " + answer;
		}
	}

	private static Transaction find(String id) {
		Transaction found = transactions.get(id);
		for (Transaction transaction: transactions.values())
			if (found == null && (id.equals(transaction.merchantTransactionId) || id.equals(transaction.reference)))
				found = transaction;
		if (found == null)
			throw new IllegalArgumentException("No SPG2 transaction " + id);
		return found;
	}

	private static void finish(String id, String status) {
		Transaction transaction = find(id);

		synchronized (transaction) {
			if (!"Pending".equals(transaction.status))
				throw new IllegalStateException("The SPG2 transaction " + id + " is " + transaction.status);
			if (transaction.paymentMethod == null) {
				if (!offers(transaction, "CARD"))
					throw new IllegalStateException("The SPG2 transaction " + id + " has nothing to pay yet");
				transaction.paymentMethod = "CARD";
			}
			transaction.status = status;
			transaction.endTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
		}
	}

	/**
	 * The payments API: checkout, MB WAY purchase, reference generation and status
	 */
	private static void payments(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(PAYMENTS.length());
			String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			String[] parts = path.split("/");

			if (isBlank(exchange.getRequestHeaders().getFirst("X-IBM-Client-Id")))
				answer(exchange, 401, failure("Missing X-IBM-Client-Id"));
			else if (path.isEmpty() || path.equals("/status")) {
				if (!authorization.startsWith("Bearer ") || isBlank(authorization.substring(7)))
					answer(exchange, 401, failure("Missing bearer token"));
				else if (path.isEmpty() && "POST".equals(exchange.getRequestMethod()))
					checkout(exchange);
				else if (path.equals("/status") && "GET".equals(exchange.getRequestMethod()))
					statusOf(exchange);
				else
					answer(exchange, 405, failure("Method not allowed"));
			}
			else if (parts.length == 4 && "POST".equals(exchange.getRequestMethod()) && transactions.containsKey(parts[1])) {
				Transaction transaction = transactions.get(parts[1]);

				if (!authorization.equals("Digest " + transaction.signature))
					answer(exchange, 401, failure("Invalid transaction signature"));
				else if (path.endsWith("/mbway-id/purchase"))
					purchase(exchange, transaction);
				else if (path.endsWith("/service-reference/generate"))
					generate(exchange, transaction);
				else
					answer(exchange, 404, failure("Unknown operation"));
			}
			else
				answer(exchange, 404, failure("Unknown transaction or operation"));
		} catch (RuntimeException e) {
			answer(exchange, 400, failure("Invalid request: " + e));
		}
	}

	/**
	 * Opens a transaction for the merchant's payment
	 */
	private static void checkout(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(read(exchange)).getAsJsonObject();
		JsonObject data = request.getAsJsonObject("transaction");
		Transaction transaction = new Transaction();

		transaction.merchant = request.getAsJsonObject("merchant");
		transaction.merchantTransactionId = transaction.merchant.get("merchantTransactionId").getAsString();
		transaction.amount = data.getAsJsonObject("amount").get("value").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP);
		transaction.paymentType = data.get("paymentType").getAsString();
		transaction.paymentMethods = data.getAsJsonArray("paymentMethod");
		if (data.has("paymentReference")) {
			transaction.entity = data.getAsJsonObject("paymentReference").get("entity").getAsString();
			transaction.finalDatetime = data.getAsJsonObject("paymentReference").get("finalDatetime").getAsString();
		}
		transaction.id = "s2" + sequence.incrementAndGet();
		transaction.signature = UUID.randomUUID().toString().replace("-", "");
		transactions.put(transaction.id, transaction);

		JsonObject answer = success();
		answer.addProperty("transactionID", transaction.id);
		answer.addProperty("transactionSignature", transaction.signature);
		answer(exchange, 200, answer);
	}

	/**
	 * Sends the MB WAY payment to the customer's phone ("<country prefix>#<number>")
	 */
	private static void purchase(HttpExchange exchange, Transaction transaction) throws IOException {
		String phone = JsonParser.parseString(read(exchange)).getAsJsonObject().get("customerPhone").getAsString();

		synchronized (transaction) {
			if (!phone.matches("\\d{1,4}#\\d{9}"))
				answer(exchange, 400, failure("Invalid customerPhone " + phone));
			else if (!offers(transaction, "MBWAY") || transaction.paymentMethod != null)
				answer(exchange, 400, failure("MB WAY can't be used for this transaction"));
			else {
				transaction.paymentMethod = "MBWAY";
				answer(exchange, 200, status(transaction));
			}
		}
	}

	/**
	 * Generates the Multibanco reference of the transaction, for the entity and amount of its checkout
	 */
	private static void generate(HttpExchange exchange, Transaction transaction) throws IOException {
		synchronized (transaction) {
			if (transaction.entity == null || !offers(transaction, "REFERENCE") || transaction.paymentMethod != null)
				answer(exchange, 400, failure("A reference can't be generated for this transaction"));
			else {
				transaction.paymentMethod = "REFERENCE";
				transaction.reference = String.format("%09d", sequence.incrementAndGet() % 1000000000L);

				JsonObject reference = new JsonObject();
				reference.addProperty("entity", transaction.entity);
				reference.addProperty("reference", transaction.reference);
				reference.add("amount", amount(transaction));
				reference.addProperty("expireDate", transaction.finalDatetime);
				JsonObject answer = status(transaction);
				answer.add("paymentReference", reference);
				answer(exchange, 200, answer);
			}
		}
	}

	/**
	 * The state of the latest transaction of the merchant transaction ID
	 */
	private static void statusOf(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		String id = query.startsWith("merchantTransactionId=") ? URLDecoder.decode(query.substring(22), "UTF-8") : "";
		Transaction found = null;

		for (Transaction transaction: transactions.values())
			if (transaction.merchantTransactionId.equals(id) && (found == null || Long.parseLong(found.id.substring(2)) < Long.parseLong(transaction.id.substring(2))))
				found = transaction;
		if (found == null)
			answer(exchange, 404, failure("Transaction not found"));
		else
			synchronized (found) {
				answer(exchange, 200, status(found));
			}
	}

	/**
	 * The card form: the customer pays or declines the transaction of "id"
	 */
	private static void widget(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		Transaction transaction = query.startsWith("id=") ? transactions.get(query.substring(3)) : null;
		String page = transaction == null ? "Unknown transaction"
				: "<p>Card payment of " + transaction.amount + " EUR (" + transaction.status + ")</p>"
						+ "<form method='post' action='/customer/pay?id=" + transaction.id + "'><button>Pay</button></form>"
						+ "<form method='post' action='/customer/decline?id=" + transaction.id + "'><button>Decline</button></form>";
		byte[] body = ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(transaction == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The customer's actions: "/customer/pay?id=" and "/customer/decline?id=" (transaction ID,
	 * merchant transaction ID or reference), followed by the webhook
	 */
	private static void customer(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		String id = query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "";
		String text;
		int code = 200;

		try {
			if (exchange.getRequestURI().getPath().equals("/customer/pay"))
				pay(id);
			else if (exchange.getRequestURI().getPath().equals("/customer/decline"))
				decline(id);
			else
				throw new IllegalArgumentException("Unknown action");
			text = find(id).status;
		} catch (RuntimeException e) {
			text = e.getMessage();
			code = 400;
		}
		if (code == 200)
			try {
				text += "\nWebhook: " + sendWebhook(id);
			} catch (Exception e) {
				text += "\nWebhook not posted: " + e;
			}
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The state of the transaction as the status and payment calls answer it
	 */
	private static JsonObject status(Transaction transaction) {
		JsonObject answer = success();
		answer.addProperty("transactionID", transaction.id);
		answer.add("amount", amount(transaction));
		answer.addProperty("paymentType", transaction.paymentType);
		answer.addProperty("paymentMethod", transaction.paymentMethod);
		answer.addProperty("paymentStatus", transaction.status);
		if (transaction.endTime != null) {
			JsonObject execution = new JsonObject();
			execution.addProperty("endTime", transaction.endTime);
			answer.add("execution", execution);
		}
		return answer;
	}

	private static JsonObject amount(Transaction transaction) {
		JsonObject amount = new JsonObject();
		amount.addProperty("value", transaction.amount);
		amount.addProperty("currency", "EUR");
		return amount;
	}

	private static JsonObject success() {
		return returnStatus("000", "Success", "Success");
	}

	private static JsonObject failure(String description) {
		return returnStatus("E0001", "Error", description);
	}

	private static JsonObject returnStatus(String code, String message, String description) {
		JsonObject status = new JsonObject();
		status.addProperty("statusCode", code);
		status.addProperty("statusMsg", message);
		status.addProperty("statusDescription", description);
		JsonObject answer = new JsonObject();
		answer.add("returnStatus", status);
		return answer;
	}

	private static boolean offers(Transaction transaction, String paymentMethod) {
		return transaction.paymentMethods.contains(new JsonPrimitive(paymentMethod));
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int code, JsonObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
