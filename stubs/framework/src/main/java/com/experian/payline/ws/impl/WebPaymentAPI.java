/*
 * Stand-in for the Payline SDK's web payment client. Instead of the SOAP service it POSTs each
 * request as JSON (Gson) to <service URL>/<operation>, with the merchant id and access key as HTTP
 * Basic credentials, and reads the JSON answer.
 */
package com.experian.payline.ws.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.Gson;

/**
 * The web payment operations of the service at one URL, for one merchant.
 */
public class WebPaymentAPI {

	private static final Gson	GSON	= new Gson();

	private final String		accessKey;

	private final String		merchantID;

	private final String		serviceURL;

	/**
	 * @param serviceURL
	 *            the URL of the web payment service
	 * @param merchantID
	 *            the merchant id
	 * @param accessKey
	 *            the merchant's access key
	 */
	public WebPaymentAPI(String serviceURL, String merchantID, String accessKey) {
		this.serviceURL = serviceURL.endsWith("/") ? serviceURL.substring(0, serviceURL.length() - 1) : serviceURL;
		this.merchantID = merchantID;
		this.accessKey = accessKey;
	}

	/**
	 * Opens a web payment: POST <service URL>/doWebPayment
	 */
	public DoWebPaymentResponse doWebPayment(DoWebPaymentRequest request) throws IOException {
		return post("doWebPayment", request, DoWebPaymentResponse.class);
	}

	/**
	 * Reads the details of a web payment: POST <service URL>/getWebPaymentDetails
	 */
	public GetWebPaymentDetailsResponse getWebPaymentDetails(GetWebPaymentDetailsRequest request) throws IOException {
		return post("getWebPaymentDetails", request, GetWebPaymentDetailsResponse.class);
	}

	/**
	 * POSTs the request as JSON and reads the JSON answer. An HTTP status of 400 or more, or an
	 * empty answer, is an IOException.
	 */
	private <T> T post(String operation, Object request, Class<T> responseClass) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serviceURL + "/" + operation).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(60000);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString((merchantID + ":" + accessKey).getBytes(StandardCharsets.UTF_8)));

		try (OutputStream out = connection.getOutputStream()) {
			out.write(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
		}

		int status = connection.getResponseCode();
		String body = "";
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			if (in != null) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}

		if (status >= 400) {
			throw new IOException("The web payment service answered " + operation + " with HTTP " + status + ": " + body);
		}
		T response = GSON.fromJson(body, responseClass);
		if (response == null) {
			throw new IOException("The web payment service gave no answer to " + operation);
		}
		return response;
	}
}
