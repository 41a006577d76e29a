/*
 * Stand-in for the SIBS TPA Virtual server that the TPA Virtual processor talks to, over HTTPS on
 * localhost: the payment form the customer's browser is sent to (/servlet/pvtn, message H3D0) and
 * the merchant's messages (/pvtn, from the holder of a client certificate: M020 status query, M001
 * authorisation, M002 payment, M003 cancellation of the authorisation), answered in XML. It checks
 * each message's C013 key, keeps each payment by its reference (C007) and answers from it; the
 * customer pays or declines on its form, or through pay and decline.
 */
package pt.bratevex.dif.host.gateways;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import pt.bratevex.dif.ecommerce.tpavirtual.SIBSParameterDescriptor;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The TPA Virtual server. It knows the merchants of the settings (each "tpaVirtualNumber" of the
 * "dif2/ECommerce/TPAVirtual" sections with its "merchantCardNumber", the key of the form's
 * HMAC-SHA1). A payment's state (C016): 1 paid by the customer, 2 authorised, 3 paid, 4
 * authorisation cancelled. Its answer codes (A038): 000 done, 100 declined by the customer, 301
 * wrong security key, 302 unknown TPA, 303 amount or currency not the payment's, 304 not allowed in
 * the payment's state, 305 unknown message, 998 the customer has not yet answered the form, 999 no
 * such payment.
 */
public class TPAVirtualGateway {

	/**
	 * A payment, as the form brought it
	 */
	private static class Payment {

		String tpa;
		String reference;
		BigDecimal amount;
		String currency;
		String returnURL;
		/** 0 while the customer has not answered the form */
		int state;
		boolean declined;
		String authorisation;
		/** A037: the date of the payment's last operation */
		String date;
	}

	private static final String SETTINGS = "dif2/ECommerce/TPAVirtual";

	/** The payments, by reference (C007) */
	private static final Map<String, Payment> payments = new HashMap<String, Payment>();

	private static HttpsServer server;

	/**
	 * Starts the server on the port (once), with the key of target/localhost.p12 beside the
	 * stand-ins' classes, trusting the client certificates of that key store
	 */
	public static synchronized void start(int port) {
		if (server != null)
			return;

		try {
			char[] password = "changeit".toCharArray();
			Path classes = Paths.get(TPAVirtualGateway.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			KeyStore keyStore = KeyStore.getInstance("PKCS12");

			try (InputStream in = Files.newInputStream(classes.resolveSibling("localhost.p12"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keyStore);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

			server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl) {

				@Override
				public void configure(HttpsParameters parameters) {
					// Asks for the client certificate; the browser of the form has none
					SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
					sslParameters.setWantClientAuth(true);
					parameters.setSSLParameters(sslParameters);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/servlet/pvtn", TPAVirtualGateway::form);
			server.createContext("/pvtn", TPAVirtualGateway::message);
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("The TPA Virtual stand-in could not start: " + e, e);
		}
	}

	/**
	 * The customer pays the payment on the form
	 *
	 * @return the merchant's address the customer is sent back to (C012)
	 */
	public static synchronized String pay(String reference) {
		Payment payment = open(reference);

		payment.state = 1;
		payment.date = now();
		return payment.returnURL;
	}

	/**
	 * The customer declines the payment on the form
	 *
	 * @return the merchant's address the customer is sent back to (C012)
	 */
	public static synchronized String decline(String reference) {
		Payment payment = open(reference);

		payment.declined = true;
		payment.date = now();
		return payment.returnURL;
	}

	/**
	 * @return the payment whose customer has not yet answered the form
	 */
	private static Payment open(String reference) {
		Payment payment = payments.get(reference);

		if (payment == null || payment.state != 0 || payment.declined)
			throw new IllegalStateException("No payment " + reference + " waits for the customer");
		return payment;
	}

	/**
	 * /servlet/pvtn: the H3D0 form the merchant's page posts, answered with the payment page; or
	 * the customer's answer on that page ("customer" pay or decline), answered by sending the
	 * customer back to the merchant
	 */
	private static void form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = read(exchange);

		synchronized (TPAVirtualGateway.class) {
			if (fields.containsKey("customer")) {
				String reference = fields.get("C007");

				try {
					exchange.getResponseHeaders().set("Location",
							"pay".equals(fields.get("customer")) ? pay(reference) : decline(reference));
					exchange.sendResponseHeaders(302, -1);
				} catch (IllegalStateException e) {
					write(exchange, 400, "text/html", "<html><body><p>" + e.getMessage() + "</p></body></html>");
				}
				exchange.close();
				return;
			}

			String code = check(fields, "H3D0");
			Payment payment = payments.get(fields.get("C007"));

			if (code == null && payment != null && (payment.state != 0 || payment.declined))
				code = "304";
			if (code != null) {
				write(exchange, 400, "text/html", "<html><body><p>Error " + code + "</p></body></html>");
				return;
			}
			payment = new Payment();
			payment.tpa = fields.get("A001");
			payment.reference = fields.get("C007");
			payment.amount = new BigDecimal(fields.get("A061"));
			payment.currency = fields.get("A105");
			payment.returnURL = fields.get("C012");
			payment.date = now();
			payments.put(payment.reference, payment);
		}
		write(exchange, 200, "text/html", "<html><body><h1>TPA Virtual</h1><p>Payment " + fields.get("C007") + ": " + fields.get("A061")
				+ " EUR</p><form method=\"post\" action=\"/servlet/pvtn\"><input type=\"hidden\" name=\"C007\" value=\"" + fields.get("C007")
				+ "\"/><button name=\"customer\" value=\"pay\">Pay</button> <button name=\"customer\" value=\"decline\">Decline</button></form></body></html>");
	}

	/**
	 * /pvtn: a merchant's M-message, from the holder of a client certificate, answered in XML
	 */
	private static void message(HttpExchange exchange) throws IOException {
		try {
			((HttpsExchange) exchange).getSSLSession().getPeerCertificates();
		} catch (SSLPeerUnverifiedException e) {
			write(exchange, 403, "text/plain", "A client certificate is required");
			return;
		}

		Map<String, String> fields = read(exchange);
		String message = fields.get("A030");
		Map<String, String> answer = new LinkedHashMap<String, String>();
		String code;

		synchronized (TPAVirtualGateway.class) {
			Payment payment = payments.get(fields.get("C007"));

			code = check(fields, "M020|M001|M002|M003");
			if (code == null && (payment == null || !payment.tpa.equals(fields.get("A001"))))
				code = "999";
			if (code == null && "M020".equals(message)) {
				if (payment.declined)
					code = "100";
				else if (payment.state == 0)
					code = "998";
			} else if (code == null) {
				if (new BigDecimal(fields.get("A061")).compareTo(payment.amount) != 0 || !payment.currency.equals(fields.get("A105")))
					code = "303";
				else if ("M001".equals(message) ? payment.state != 1 : payment.state != 2 || !payment.date.equals(fields.get("A037")))
					code = "304";
				else if ("M001".equals(message)) {
					payment.state = 2;
					payment.authorisation = String.format("%06d", new SecureRandom().nextInt(1000000));
				} else
					payment.state = "M002".equals(message) ? 3 : 4;
				if (code == null)
					payment.date = now();
			}
			if (code == null) {
				answer.put("A001", payment.tpa);
				answer.put("C007", payment.reference);
				answer.put("A061", payment.amount.toPlainString());
				answer.put("A105", payment.currency);
				answer.put("C016", String.valueOf(payment.state));
				answer.put("A037", payment.date);
				if (payment.authorisation != null)
					answer.put("C026", payment.authorisation);
			}
		}

		// The answer's name is the message's with 1 for 0 ("M120" answers "M020")
		String name = message != null && message.length() == 4 ? "M1" + message.substring(2) : "M100";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + name + ">\n<A038>" + (code == null ? "000" : code) + "</A038>\n");

		if (code != null)
			xml.append("<XA086><A086>TPA Virtual error ").append(code).append("</A086></XA086>\n");
		else {
			// The status query's fields come in its block
			xml.append("M020".equals(message) ? "<M120V01OC>\n" : "");
			for (Map.Entry<String, String> field: answer.entrySet())
				xml.append("<").append(field.getKey()).append(">").append(field.getValue()).append("</").append(field.getKey()).append(">\n");
			xml.append("M020".equals(message) ? "</M120V01OC>\n" : "");
		}
		write(exchange, 200, "text/xml;charset=UTF-8", xml.append("</").append(name).append(">\n").toString());
	}

	/**
	 * Checks that the message is one of the expected ones, from a merchant of the settings, with
	 * its C013 key: over the other fields in their order, for H3D0 the HMAC-SHA1 keyed by the
	 * merchant card number, else the SHA-1 digest
	 *
	 * @param expected the expected messages, as a regular expression
	 * @return the error code, or null
	 */
	private static String check(Map<String, String> fields, String expected) {
		String message = fields.get("A030");

		if (message == null || !message.matches(expected))
			return "305";

		String merchantCardNumber = getMerchantCardNumber(fields.get("A001"));

		if (merchantCardNumber == null)
			return "302";

		StringBuilder keyText = new StringBuilder();

		for (Map.Entry<String, String> field: fields.entrySet()) {
			SIBSParameterDescriptor descriptor = SIBSParameterDescriptor.getSibsFieldsDictionary().get(field.getKey());

			if (descriptor == null)
				return "305";
			if (!"C013".equals(field.getKey()))
				keyText.append(descriptor.getFormatedForSecurityKey(field.getValue()));
		}
		try {
			byte[] key;

			if ("H3D0".equals(message)) {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(merchantCardNumber.getBytes(), "HmacSHA1"));
				key = mac.doFinal(keyText.toString().getBytes());
			} else
				key = MessageDigest.getInstance("SHA1").digest(keyText.toString().getBytes());
			return HexFormat.of().withUpperCase().formatHex(key).equals(fields.get("C013")) ? null : "301";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the merchant card number of the settings' merchant with the TPA number, or null
	 */
	private static String getMerchantCardNumber(String tpa) {
		Properties settings = PropertiesConfigurations.getSettings();

		for (String key: settings.stringPropertyNames())
			if (key.startsWith(SETTINGS) && key.endsWith("/tpaVirtualNumber") && settings.getProperty(key).trim().equals(tpa))
				return settings.getProperty(key.replace("/tpaVirtualNumber", "/merchantCardNumber"));
		return null;
	}

	/**
	 * @return the posted form's fields, in their order
	 */
	private static Map<String, String> read(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();

		try (InputStream in = exchange.getRequestBody()) {
			for (String pair: new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&"))
				if (!pair.isEmpty())
					fields.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8),
							URLDecoder.decode(pair.contains("=") ? pair.split("=", 2)[1] : "", StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void write(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
