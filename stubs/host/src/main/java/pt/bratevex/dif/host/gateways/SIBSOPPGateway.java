/*
 * Stand-in for the SIBS OPP payment gateway: the endpoints that the SIBS OPP processors call (card
 * checkouts, MB WAY and Multibanco reference payments, the transaction query), over HTTPS on
 * localhost. It keeps the transactions it is sent and answers from them, lets the paying customer
 * act on them, and posts the encrypted notification to the merchant's webhook target.
 */
package pt.bratevex.dif.host.gateways;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The gateway: POST /v1/checkouts (card), POST /v1/payments (MB WAY, Multibanco reference),
 * GET /v1/payments/&lt;id&gt;, GET /v1/query?merchantTransactionId=..., and the customer's side:
 * POST /customer/pay|decline?checkoutId=..., /customer/accept|refuse?paymentId=...,
 * /customer/payReference?entity=...&amp;reference=... (also callable as static methods)
 */
public class SIBSOPPGateway {

	/**
	 * A transaction of the gateway, as its answers show it
	 */
	private static class Transaction {

		String amount;
		String code;
		String currency;
		Map<String, String> customParameters = new LinkedHashMap<String, String>();
		String description;
		String id = UUID.randomUUID().toString().replace("-", "");
		String merchantTransactionId;
		String paymentBrand;
		String paymentType;
		String referencedId;
		Map<String, Object> resultDetails;
		boolean testMode;
		String timestamp;

		/**
		 * Sets the result, stamped now
		 */
		void setResult(String code, String description) {
			this.code = code;
			this.description = description;
			this.timestamp = now();
		}

		/**
		 * Sets the successful result: in test mode the gateway answers the integrator's code
		 */
		void succeeded() {
			if (testMode)
				setResult("000.100.110", "Request successfully processed in 'Merchant in Integrator Test Mode'");
			else
				setResult("000.000.000", "Transaction succeeded");
		}

		Map<String, Object> toJSON() {
			Map<String, Object> json = new LinkedHashMap<String, Object>();

			json.put("id", id);
			if (referencedId != null)
				json.put("referencedId", referencedId);
			json.put("paymentType", paymentType);
			if (paymentBrand != null)
				json.put("paymentBrand", paymentBrand);
			json.put("amount", amount);
			json.put("currency", currency);
			json.put("merchantTransactionId", merchantTransactionId);
			json.put("result", result(code, description));
			if (resultDetails != null)
				json.put("resultDetails", resultDetails);
			json.put("customParameters", customParameters);
			json.put("timestamp", timestamp);
			return json;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** The state of a card checkout's transaction until the customer pays or is declined */
	private static final String PENDING = "000.200.000";

	/** The state of an MB WAY payment until the customer accepts or refuses it */
	private static final String WAITING_CONFIRMATION = "800.400.500";

	/** The card checkouts' transactions, by checkout id */
	private static final Map<String, Transaction> checkouts = new LinkedHashMap<String, Transaction>();

	/** Every transaction, by id, in the order made */
	private static final Map<String, Transaction> transactions = new LinkedHashMap<String, Transaction>();

	/** The last Multibanco reference given */
	private static long lastReference = 100000000L;

	private static HttpsServer server;

	private static String webhookKey;

	private static String webhookURL;

	/**
	 * Starts the gateway on the port (once), with the key of target/localhost.p12 beside the
	 * stand-ins' classes
	 */
	public static synchronized void start(int port) throws Exception {
		if (server != null)
			return;

		char[] password = "changeit".toCharArray();
		Path classes = Paths.get(SIBSOPPGateway.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");

		try (InputStream in = Files.newInputStream(classes.resolveSibling("localhost.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// The webhook a customer's action posts is answered by the host while that action waits
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", SIBSOPPGateway::handle);
		server.start();
	}

	/**
	 * The merchant's webhook, as registered with the gateway: where notifications are posted and
	 * the hex key that encrypts them; a null URL posts none
	 */
	public static synchronized void setWebhook(String url, String key) {
		webhookURL = url;
		webhookKey = key;
	}

	/**
	 * The customer pays the card checkout
	 *
	 * @return the transaction's id
	 */
	public static String pay(String checkoutId) {
		Transaction transaction;

		synchronized (SIBSOPPGateway.class) {
			transaction = pending(checkouts.get(checkoutId), PENDING, "checkout " + checkoutId);
			transaction.paymentBrand = "VISA";
			transaction.succeeded();
		}
		notify(transaction);
		return transaction.id;
	}

	/**
	 * The customer's card is declined on the checkout
	 *
	 * @return the transaction's id
	 */
	public static String decline(String checkoutId) {
		Transaction transaction;

		synchronized (SIBSOPPGateway.class) {
			transaction = pending(checkouts.get(checkoutId), PENDING, "checkout " + checkoutId);
			transaction.paymentBrand = "VISA";
			transaction.setResult("800.100.152", "transaction declined by authorization system");
		}
		notify(transaction);
		return transaction.id;
	}

	/**
	 * The customer accepts the MB WAY payment on the phone
	 */
	public static void accept(String paymentId) {
		Transaction transaction;

		synchronized (SIBSOPPGateway.class) {
			transaction = pending(transactions.get(paymentId), WAITING_CONFIRMATION, "MB WAY payment " + paymentId);
			transaction.succeeded();
		}
		notify(transaction);
	}

	/**
	 * The customer refuses the MB WAY payment on the phone
	 */
	public static void refuse(String paymentId) {
		Transaction transaction;

		synchronized (SIBSOPPGateway.class) {
			transaction = pending(transactions.get(paymentId), WAITING_CONFIRMATION, "MB WAY payment " + paymentId);
			transaction.setResult("100.396.101", "Cancelled by user");
		}
		notify(transaction);
	}

	/**
	 * The customer pays the Multibanco reference of the entity: the gateway records a receipt (RC)
	 * referring to the reference's pre-authorization (PA)
	 *
	 * @return the receipt's id
	 */
	public static String payReference(String entity, String reference) {
		Transaction receipt = new Transaction();

		synchronized (SIBSOPPGateway.class) {
			Transaction authorization = null;

			for (Transaction transaction: transactions.values()) {
				if ("PA".equals(transaction.paymentType) && Objects.equals(entity, transaction.resultDetails.get("ptmntEntty"))
						&& Objects.equals(reference, transaction.resultDetails.get("pmtRef")))
					authorization = transaction;
				else if (authorization != null && authorization.id.equals(transaction.referencedId))
					throw new IllegalStateException("The reference " + entity + " " + reference + " is paid");
			}
			if (authorization == null)
				throw new IllegalArgumentException("No reference " + entity + " " + reference);

			receipt.referencedId = authorization.id;
			receipt.paymentType = "RC";
			receipt.paymentBrand = authorization.paymentBrand;
			receipt.amount = authorization.amount;
			receipt.currency = authorization.currency;
			receipt.merchantTransactionId = authorization.merchantTransactionId;
			receipt.customParameters = authorization.customParameters;
			receipt.testMode = authorization.testMode;
			receipt.succeeded();
			transactions.put(receipt.id, receipt);
		}
		notify(receipt);
		return receipt.id;
	}

	/**
	 * Posts the webhook's test notification
	 *
	 * @return the HTTP status the webhook answered
	 */
	public static int sendTestNotification() throws IOException {
		Map<String, Object> notification = new LinkedHashMap<String, Object>();

		notification.put("type", "test");
		notification.put("payload", "Answer with HTTP(200) if successful");
		return post(notification);
	}

	/**
	 * @return the transaction when it is in the state given, else throws
	 */
	private static Transaction pending(Transaction transaction, String state, String name) {
		if (transaction == null)
			throw new IllegalArgumentException("No " + name);
		if (!state.equals(transaction.code))
			throw new IllegalStateException("The " + name + " is done: " + transaction.code);
		return transaction;
	}

	/**
	 * Posts the transaction's notification to the webhook, when there is one; a failure is only
	 * reported
	 */
	private static void notify(Transaction transaction) {
		Map<String, Object> notification = new LinkedHashMap<String, Object>();

		notification.put("type", "PAYMENT");
		synchronized (SIBSOPPGateway.class) {
			notification.put("payload", transaction.toJSON());
		}
		try {
			int status = post(notification);

			if (status != -1 && status != HttpURLConnection.HTTP_OK)
				System.err.println("SIBSOPPGateway: the webhook answered " + status + " to the notification of " + transaction.id);
		} catch (IOException e) {
			System.err.println("SIBSOPPGateway: the notification of " + transaction.id + " was not posted: " + e);
		}
	}

	/**
	 * Posts the notification encrypted with AES-GCM under the webhook's key: the hex cipher text
	 * as the encryptedBody parameter, the hex initialization vector and authentication tag as
	 * headers
	 *
	 * @return the HTTP status, -1 when no webhook is set
	 */
	private static int post(Map<String, Object> notification) throws IOException {
		String url, key;

		synchronized (SIBSOPPGateway.class) {
			url = webhookURL;
			key = webhookKey;
		}
		if (url == null)
			return -1;

		byte[] iv = new byte[12];
		byte[] sealed;

		new SecureRandom().nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(key), 0, 32, "AES"), new GCMParameterSpec(128, iv));
			sealed = cipher.doFinal(GSON.toJson(notification).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("The notification could not be encrypted: " + e.getMessage(), e);
		}
		// The cipher gives the text followed by the 16 bytes of the tag
		byte[] text = Arrays.copyOfRange(sealed, 0, sealed.length - 16);
		byte[] tag = Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("X-Initialization-Vector", HexFormat.of().withUpperCase().formatHex(iv));
		connection.setRequestProperty("X-Authentication-Tag", HexFormat.of().withUpperCase().formatHex(tag));
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("encryptedBody=" + HexFormat.of().withUpperCase().formatHex(text)).getBytes(StandardCharsets.US_ASCII));
		}
		int status = connection.getResponseCode();
		connection.disconnect();
		return status;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = HttpURLConnection.HTTP_OK;
		Object answer;

		try {
			Map<String, String> parameters = parameters(exchange);
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();

			if ("POST".equals(method) && path.endsWith("/v1/checkouts"))
				answer = checkout(parameters);
			else if ("POST".equals(method) && path.endsWith("/v1/payments"))
				answer = payment(parameters);
			else if ("GET".equals(method) && path.contains("/v1/payments/"))
				answer = transaction(path.substring(path.lastIndexOf('/') + 1));
			else if ("GET".equals(method) && path.endsWith("/v1/query"))
				answer = query(parameters.get("merchantTransactionId"));
			else if ("POST".equals(method) && path.equals("/customer/pay"))
				answer = pay(parameters.get("checkoutId"));
			else if ("POST".equals(method) && path.equals("/customer/decline"))
				answer = decline(parameters.get("checkoutId"));
			else if ("POST".equals(method) && path.equals("/customer/accept")) {
				accept(parameters.get("paymentId"));
				answer = parameters.get("paymentId");
			} else if ("POST".equals(method) && path.equals("/customer/refuse")) {
				refuse(parameters.get("paymentId"));
				answer = parameters.get("paymentId");
			} else if ("POST".equals(method) && path.equals("/customer/payReference"))
				answer = payReference(parameters.get("entity"), parameters.get("reference"));
			else {
				status = HttpURLConnection.HTTP_NOT_FOUND;
				answer = "No " + method + " " + path;
			}
			if (answer == null) {
				status = HttpURLConnection.HTTP_NOT_FOUND;
				answer = Collections.singletonMap("result", result("700.400.580", "cannot find transaction"));
			}
		} catch (IllegalArgumentException e) {
			status = HttpURLConnection.HTTP_NOT_FOUND;
			answer = e.getMessage();
		} catch (IllegalStateException e) {
			status = HttpURLConnection.HTTP_CONFLICT;
			answer = e.getMessage();
		}

		byte[] body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain; charset=utf-8" : "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Creates a card checkout: its transaction waits for the customer
	 */
	private static synchronized Map<String, Object> checkout(Map<String, String> parameters) {
		Transaction transaction = newTransaction(parameters);
		String checkoutId = UUID.randomUUID().toString().replace("-", "").toUpperCase() + ".uat01-vm-tx01";

		transaction.setResult(PENDING, "transaction pending");
		checkouts.put(checkoutId, transaction);

		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", result("000.200.100", "successfully created checkout"));
		answer.put("timestamp", now());
		answer.put("id", checkoutId);
		return answer;
	}

	/**
	 * Makes a payment: MB WAY waits for the customer's confirmation; a Multibanco
	 * pre-authorization (PA) gets its reference at once
	 */
	private static synchronized Map<String, Object> payment(Map<String, String> parameters) {
		Transaction transaction = newTransaction(parameters);

		transaction.paymentBrand = parameters.get("paymentBrand");
		if ("SIBS_MULTIBANCO".equals(transaction.paymentBrand) && "PA".equals(transaction.paymentType)) {
			transaction.resultDetails = new LinkedHashMap<String, Object>();
			transaction.resultDetails.put("amount", transaction.amount);
			transaction.resultDetails.put("pmtRef", String.valueOf(++lastReference));
			transaction.resultDetails.put("ptmntEntty", transaction.customParameters.get("SIBSMULTIBANCO_PtmntEntty"));
			transaction.resultDetails.put("refIntlDtTm", transaction.customParameters.get("SIBSMULTIBANCO_RefIntlDtTm"));
			transaction.resultDetails.put("refLmtDtTm", transaction.customParameters.get("SIBSMULTIBANCO_RefLmtDtTm"));
			transaction.resultDetails.put("uuid", UUID.randomUUID().toString());
			transaction.succeeded();
		} else
			transaction.setResult(WAITING_CONFIRMATION, "Waiting for confirmation of non-instant payment. Denied for now.");
		return transaction.toJSON();
	}

	/**
	 * @return a new transaction of the request, kept
	 */
	private static Transaction newTransaction(Map<String, String> parameters) {
		Transaction transaction = new Transaction();

		transaction.paymentType = parameters.get("paymentType");
		transaction.amount = parameters.get("amount");
		transaction.currency = parameters.get("currency");
		transaction.merchantTransactionId = parameters.get("merchantTransactionId");
		transaction.testMode = parameters.containsKey("testMode");
		for (Map.Entry<String, String> parameter: parameters.entrySet()) {
			if (parameter.getKey().startsWith("customParameters["))
				transaction.customParameters.put(parameter.getKey().substring(17, parameter.getKey().length() - 1), parameter.getValue());
		}
		transactions.put(transaction.id, transaction);
		return transaction;
	}

	/**
	 * @return the transaction, or null when there is none of the id
	 */
	private static synchronized Map<String, Object> transaction(String id) {
		Transaction transaction = transactions.get(id);

		return transaction == null ? null : transaction.toJSON();
	}

	/**
	 * @return the transactions of the merchant's transaction id, under the result of the latest,
	 *         or null when there is none
	 */
	private static synchronized Map<String, Object> query(String merchantTransactionId) {
		List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
		Transaction latest = null;

		for (Transaction transaction: transactions.values()) {
			if (transaction.merchantTransactionId != null && transaction.merchantTransactionId.equals(merchantTransactionId)) {
				payments.add(transaction.toJSON());
				latest = transaction;
			}
		}
		if (latest == null)
			return null;

		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", result(latest.code, latest.description));
		answer.put("payments", payments);
		return answer;
	}

	private static Map<String, Object> result(String code, String description) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();

		result.put("code", code);
		result.put("description", description);
		return result;
	}

	/**
	 * @return the gateway's time stamp of now, in UTC
	 */
	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * @return the parameters of the query string and of a form body
	 */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		URI uri = exchange.getRequestURI();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

		for (String text: new String[] { uri.getRawQuery(), body }) {
			if (text == null || text.isEmpty())
				continue;
			for (String pair: text.split("&")) {
				int equals = pair.indexOf('=');

				if (equals > 0)
					parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}
}
