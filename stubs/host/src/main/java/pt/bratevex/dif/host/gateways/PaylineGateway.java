/*
 * Stand-in for the Payline web payment service that the Redunicre processor calls through the SDK
 * client stand-in (com.experian.payline.ws.impl.WebPaymentAPI: JSON over plain HTTP at localhost,
 * merchant id and access key as Basic credentials), and for its payment page, where the customer
 * pays or declines. Web payments are kept here and their details answered from them.
 */
package pt.bratevex.dif.host.gateways;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.experian.payline.ws.impl.DoWebPaymentRequest;
import com.experian.payline.ws.impl.DoWebPaymentResponse;
import com.experian.payline.ws.impl.GetWebPaymentDetailsRequest;
import com.experian.payline.ws.impl.GetWebPaymentDetailsResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The web payment service at http://localhost:&lt;port&gt;/V4/services/WebPaymentAPI and its
 * payment page at http://localhost:&lt;port&gt;/webpayment
 */
public class PaylineGateway {

	/**
	 * A web payment kept here: the merchant that opened it, its request and its details so far
	 */
	private static class WebPayment {

		private GetWebPaymentDetailsResponse	details	= new GetWebPaymentDetailsResponse();

		private String							merchantID;

		private DoWebPaymentRequest				request;
	}

	private static final Gson					GSON		= new Gson();

	private static final Random					RANDOM		= new Random();

	/**
	 * Web payments by their token
	 */
	private static final Map<String, WebPayment>	webPayments	= new HashMap<String, WebPayment>();

	private static String						baseURL;

	/**
	 * Declines the web payment as its customer: its details become a "02319" refusal.
	 *
	 * @return the cancel URL the customer is sent to, with the token
	 */
	public static synchronized String decline(String token) {
		WebPayment webPayment = waiting(token);
		result(webPayment.details, "02319", "CANCELLED", "Payment cancelled by Buyer");
		return withToken(webPayment.request.getCancelURL(), token);
	}

	/**
	 * Pays the web payment as its customer: its details become "00000" with a transaction id, date
	 * and authorisation number, and the amount.
	 *
	 * @return the return URL the customer is sent to, with the token
	 */
	public static synchronized String pay(String token) {
		WebPayment webPayment = waiting(token);
		result(webPayment.details, "00000", "ACCEPTED", "Transaction approved");
		webPayment.details.setTransactionId(random("0123456789", 14));
		webPayment.details.setTransactionDate(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
		webPayment.details.setAuthorizationNumber(random("0123456789ABCDEF", 6));
		webPayment.details.setAmount(webPayment.request.getAmount());
		return withToken(webPayment.request.getReturnURL(), token);
	}

	/**
	 * Serves on the port of localhost; once per process
	 */
	public static synchronized void start(int port) {
		if (baseURL != null)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/V4/services/WebPaymentAPI/", PaylineGateway::service);
			server.createContext("/webpayment", PaylineGateway::page);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		baseURL = "http://localhost:" + port;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * The payment page of the redirect URL: the customer pays or declines, and is sent back to the
	 * merchant
	 */
	private static void page(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String encoded : new String[] { exchange.getRequestURI().getRawQuery(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) }) {
			for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
				String[] nameValue = pair.split("=", 2);
				parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		String token = parameters.get("token");
		String html;
		try {
			synchronized (PaylineGateway.class) {
				WebPayment webPayment = waiting(token);
				if ("pay".equals(parameters.get("action")) || "decline".equals(parameters.get("action"))) {
					exchange.getResponseHeaders().add("Location", "pay".equals(parameters.get("action")) ? pay(token) : decline(token));
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				}
				html = "<p>Order " + webPayment.request.getOrderRef() + ": " + BigDecimal.valueOf(webPayment.request.getAmount(), 2)
						+ " EUR</p><form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + token
						+ "\"><button name=\"action\" value=\"pay\">Pay</button> <button name=\"action\" value=\"decline\">Cancel</button></form>";
			}
		} catch (RuntimeException e) {
			html = "<p>" + e.getMessage() + "</p>";
		}
		send(exchange, 200, "text/html; charset=UTF-8", "<html><body>" + html + "</body></html>");
	}

	private static String random(String characters, int length) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++)
			result.append(characters.charAt(RANDOM.nextInt(characters.length())));
		return result.toString();
	}

	private static void result(GetWebPaymentDetailsResponse details, String code, String shortMessage, String longMessage) {
		details.setResultCode(code);
		details.setResultShortMessage(shortMessage);
		details.setResultLongMessage(longMessage);
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * POST .../doWebPayment opens a web payment; POST .../getWebPaymentDetails answers the details
	 * of one of the merchant's web payments
	 */
	private static synchronized void service(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
				: new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		String operation = exchange.getRequestURI().getPath().substring("/V4/services/WebPaymentAPI/".length());

		if (credentials.length != 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
			send(exchange, 401, "text/plain", "Unauthorized");
		} else if ("doWebPayment".equals(operation)) {
			DoWebPaymentRequest request = GSON.fromJson(body, DoWebPaymentRequest.class);
			DoWebPaymentResponse response = new DoWebPaymentResponse();
			if (request.getAmount() == null || request.getAmount() <= 0 || !"978".equals(request.getCurrency()) || isEmpty(request.getContractNumber())
					|| isEmpty(request.getOrderRef()) || isEmpty(request.getReturnURL()) || isEmpty(request.getCancelURL())) {
				response.setResultCode("02305");
				response.setResultShortMessage("INVALID");
				response.setResultLongMessage("Invalid field format");
			} else {
				WebPayment webPayment = new WebPayment();
				webPayment.merchantID = credentials[0];
				webPayment.request = request;
				// Until the customer pays or declines: a code outside "00000" and "02...", so the
				// payment stays waiting
				result(webPayment.details, "04000", "IN PROGRESS", "The customer has not paid yet");
				response.setToken(random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 20) + System.currentTimeMillis());
				response.setRedirectURL(baseURL + "/webpayment?token=" + response.getToken());
				response.setResultCode("00000");
				response.setResultShortMessage("ACCEPTED");
				response.setResultLongMessage("Transaction approved");
				webPayments.put(response.getToken(), webPayment);
			}
			send(exchange, 200, "application/json", GSON.toJson(response));
		} else if ("getWebPaymentDetails".equals(operation)) {
			WebPayment webPayment = webPayments.get(GSON.fromJson(body, GetWebPaymentDetailsRequest.class).getToken());
			GetWebPaymentDetailsResponse response = webPayment != null && webPayment.merchantID.equals(credentials[0]) ? webPayment.details
					: new GetWebPaymentDetailsResponse();
			if (response.getResultCode() == null)
				result(response, "02304", "ERROR", "No transaction found for this token");
			send(exchange, 200, "application/json", GSON.toJson(response));
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/**
	 * The web payment the customer may still pay or decline
	 */
	private static WebPayment waiting(String token) {
		WebPayment webPayment = webPayments.get(token);
		if (webPayment == null)
			throw new IllegalArgumentException("No web payment " + token);
		if (!"04000".equals(webPayment.details.getResultCode()))
			throw new IllegalStateException("The web payment " + token + " is no longer waiting for its customer");
		return webPayment;
	}

	private static String withToken(String url, String token) {
		return url + (url.contains("?") ? "&" : "?") + "paylinetoken=" + token;
	}
}
