/*
 * Stand-in for the PayPal REST API (v1 OAuth token and payments) and its checkout page, on plain
 * HTTP at localhost: a token for any client id and secret, sale payments created, looked up and
 * executed from the state kept here, and the approval link where the payer approves or cancels.
 */
package pt.bratevex.dif.host.gateways;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonObject;
import com.paypal.api.payments.Links;
import com.paypal.api.payments.PayerInfo;
import com.paypal.api.payments.Payment;
import com.paypal.api.payments.PaymentExecution;
import com.paypal.api.payments.RelatedResources;
import com.paypal.api.payments.Sale;
import com.paypal.api.payments.Transaction;
import com.paypal.base.rest.JSONFormatter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The PayPal REST service and checkout page at http://localhost:&lt;port&gt;
 */
public class PayPalGateway {

	/**
	 * A payment kept here: the client that created it, its checkout token and whether the payer
	 * cancelled it
	 */
	private static class Checkout {

		private boolean	cancelled;

		private String	clientID;

		private Payment	payment;

		private String	token;
	}

	/**
	 * Client id of each access token
	 */
	private static final Map<String, String>	accessTokens	= new HashMap<String, String>();

	/**
	 * Payments by their id and by their checkout token
	 */
	private static final Map<String, Checkout>	checkouts		= new HashMap<String, Checkout>();

	private static final Random					RANDOM			= new Random();

	private static String						baseURL;

	/**
	 * Approves the payment as its payer: it gets a payer id, which PayPal shows from then on.
	 *
	 * @return the return URL the payer is sent to, with the payment id, the token and the payer id
	 */
	public static synchronized String approve(String paymentID) {
		Checkout checkout = checkout(paymentID);
		String payerID = random(13);
		PayerInfo payerInfo = new PayerInfo();
		payerInfo.setPayerId(payerID);
		checkout.payment.getPayer().setPayerInfo(payerInfo);
		checkout.payment.getPayer().setStatus("VERIFIED");
		checkout.payment.setUpdateTime(now());
		return withParameters(checkout.payment.getRedirectUrls().getReturnUrl(), "paymentId=" + checkout.payment.getId() + "&token=" + checkout.token + "&PayerID=" + payerID);
	}

	/**
	 * Cancels the payment as its payer: it stays created, never approved.
	 *
	 * @return the cancel URL the payer is sent to, with the token
	 */
	public static synchronized String cancel(String paymentID) {
		Checkout checkout = checkout(paymentID);
		checkout.cancelled = true;
		return withParameters(checkout.payment.getRedirectUrls().getCancelUrl(), "token=" + checkout.token);
	}

	/**
	 * Serves on the port of localhost; once per process
	 */
	public static synchronized void start(int port) {
		if (baseURL != null)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/v1/oauth2/token", PayPalGateway::token);
			server.createContext("/v1/payments/payment", PayPalGateway::payments);
			server.createContext("/checkoutnow", PayPalGateway::page);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		baseURL = "http://localhost:" + port;
	}

	/**
	 * The payment the payer may still approve or cancel
	 */
	private static Checkout checkout(String paymentIDOrToken) {
		Checkout checkout = checkouts.get(paymentIDOrToken);
		if (checkout == null)
			throw new IllegalArgumentException("No payment " + paymentIDOrToken);
		if (checkout.cancelled || !"created".equals(checkout.payment.getState()) || checkout.payment.getPayer().getPayerInfo() != null)
			throw new IllegalStateException("The payment " + checkout.payment.getId() + " is no longer waiting for its payer");
		return checkout;
	}

	/**
	 * The error answer of the REST API
	 */
	private static String error(String name, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("name", name);
		error.addProperty("message", message);
		error.addProperty("debug_id", random(13).toLowerCase());
		return error.toString();
	}

	/**
	 * What is wrong with a payment to create, or null
	 */
	private static String invalidField(Payment payment) {
		if (!"sale".equals(payment.getIntent()))
			return "intent";
		if (payment.getPayer() == null || !"paypal".equals(payment.getPayer().getPaymentMethod()))
			return "payer.payment_method";
		if (payment.getTransactions() == null || payment.getTransactions().size() != 1 || payment.getTransactions().get(0).getAmount() == null
				|| payment.getTransactions().get(0).getAmount().getCurrency() == null)
			return "transactions[0].amount";
		try {
			if (new BigDecimal(payment.getTransactions().get(0).getAmount().getTotal()).signum() <= 0)
				return "transactions[0].amount.total";
		} catch (RuntimeException e) {
			return "transactions[0].amount.total";
		}
		if (payment.getRedirectUrls() == null || payment.getRedirectUrls().getReturnUrl() == null || payment.getRedirectUrls().getCancelUrl() == null)
			return "redirect_urls";
		return null;
	}

	private static Links link(String href, String rel, String method) {
		Links link = new Links(href, rel);
		link.setMethod(method);
		return link;
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	/**
	 * The checkout page of the approval link: the payer approves or cancels the payment, and is sent
	 * back to the merchant
	 */
	private static void page(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
		parameters.putAll(parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String html;
		try {
			synchronized (PayPalGateway.class) {
				Checkout checkout = checkout(parameters.get("token"));
				if ("approve".equals(parameters.get("action")) || "cancel".equals(parameters.get("action"))) {
					String paymentID = checkout.payment.getId();
					exchange.getResponseHeaders().add("Location", "approve".equals(parameters.get("action")) ? approve(paymentID) : cancel(paymentID));
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				}
				html = "<p>Pay " + checkout.payment.getTransactions().get(0).getAmount().getTotal() + " "
						+ checkout.payment.getTransactions().get(0).getAmount().getCurrency() + " with PayPal</p><form method=\"post\"><input type=\"hidden\" name=\"token\" value=\""
						+ checkout.token + "\"><button name=\"action\" value=\"approve\">Pay now</button> <button name=\"action\" value=\"cancel\">Cancel</button></form>";
			}
		} catch (RuntimeException e) {
			html = "<p>" + e.getMessage() + "</p>";
		}
		send(exchange, 200, "text/html; charset=UTF-8", "<html><body>" + html + "</body></html>");
	}

	/**
	 * Decoded parameters of a query string or form body
	 */
	private static Map<String, String> parameters(String encoded) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] nameValue = pair.split("=", 2);
				parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	/**
	 * POST /v1/payments/payment creates, GET /v1/payments/payment/{id} looks up and POST
	 * /v1/payments/payment/{id}/execute executes a payment of the token's client
	 */
	private static synchronized void payments(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String clientID = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
		String[] path = exchange.getRequestURI().getPath().substring("/v1/payments/payment".length()).split("/");
		String method = exchange.getRequestMethod();

		if (clientID == null) {
			send(exchange, 401, "application/json", "{\"error\":\"invalid_token\",\"error_description\":\"The access token is invalid\"}");
			return;
		}
		if (path.length <= 1 && "POST".equals(method)) {
			Payment payment = JSONFormatter.fromJSON(body, Payment.class);
			String invalidField = invalidField(payment);
			if (invalidField != null) {
				send(exchange, 400, "application/json", error("VALIDATION_ERROR", "Invalid request - see details: " + invalidField));
				return;
			}
			Checkout checkout = new Checkout();
			checkout.clientID = clientID;
			checkout.payment = payment;
			checkout.token = "EC-" + random(17);
			payment.setId("PAYID-" + random(24));
			payment.setState("created");
			payment.setCreateTime(now());
			List<Links> links = new ArrayList<Links>();
			links.add(link(baseURL + "/v1/payments/payment/" + payment.getId(), "self", "GET"));
			links.add(link(baseURL + "/checkoutnow?token=" + checkout.token, "approval_url", "REDIRECT"));
			links.add(link(baseURL + "/v1/payments/payment/" + payment.getId() + "/execute", "execute", "POST"));
			payment.setLinks(links);
			checkouts.put(payment.getId(), checkout);
			checkouts.put(checkout.token, checkout);
			send(exchange, 201, "application/json", JSONFormatter.toJSON(payment));
			return;
		}
		Checkout checkout = path.length > 1 ? checkouts.get(path[1]) : null;
		if (checkout == null || !checkout.payment.getId().equals(path[1]) || !checkout.clientID.equals(clientID)) {
			send(exchange, 404, "application/json", error("INVALID_RESOURCE_ID", "Requested resource ID was not found."));
			return;
		}
		Payment payment = checkout.payment;
		if (path.length == 2 && "GET".equals(method)) {
			send(exchange, 200, "application/json", JSONFormatter.toJSON(payment));
		} else if (path.length == 3 && "execute".equals(path[2]) && "POST".equals(method)) {
			String payerID = JSONFormatter.fromJSON(body, PaymentExecution.class).getPayerId();
			if (!"created".equals(payment.getState())) {
				send(exchange, 400, "application/json", error("PAYMENT_STATE_INVALID", "This request is invalid due to the current state of the payment"));
			} else if (payment.getPayer().getPayerInfo() == null) {
				send(exchange, 400, "application/json", error("PAYMENT_NOT_APPROVED_FOR_EXECUTION", "Payer has not approved payment"));
			} else if (!payment.getPayer().getPayerInfo().getPayerId().equals(payerID)) {
				send(exchange, 400, "application/json", error("INVALID_PAYER_ID", "Payer ID is invalid"));
			} else {
				Transaction transaction = payment.getTransactions().get(0);
				Sale sale = new Sale();
				sale.setId(random(17));
				sale.setState("completed");
				sale.setAmount(transaction.getAmount());
				sale.setParentPayment(payment.getId());
				sale.setCreateTime(now());
				sale.setUpdateTime(sale.getCreateTime());
				RelatedResources relatedResources = new RelatedResources();
				relatedResources.setSale(sale);
				List<RelatedResources> related = new ArrayList<RelatedResources>();
				related.add(relatedResources);
				transaction.setRelatedResources(related);
				payment.setState("approved");
				payment.setUpdateTime(sale.getCreateTime());
				send(exchange, 200, "application/json", JSONFormatter.toJSON(payment));
			}
		} else {
			send(exchange, 404, "application/json", error("NOT_FOUND", "The requested resource was not found"));
		}
	}

	/**
	 * Uppercase letters and digits
	 */
	private static String random(int length) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++)
			result.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RANDOM.nextInt(36)));
		return result.toString();
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * POST /v1/oauth2/token: an access token for the Basic client id and secret, on the client
	 * credentials grant
	 */
	private static synchronized void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
				: new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);

		if (credentials.length != 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
			send(exchange, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"Client Authentication failed\"}");
		} else if (!"client_credentials".equals(form.get("grant_type"))) {
			send(exchange, 400, "application/json", "{\"error\":\"unsupported_grant_type\",\"error_description\":\"Grant Type is NULL\"}");
		} else {
			String accessToken = "A21AA" + random(40);
			accessTokens.put(accessToken, credentials[0]);
			send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":32400}");
		}
	}

	private static String withParameters(String url, String parameters) {
		return url + (url.contains("?") ? "&" : "?") + parameters;
	}
}
