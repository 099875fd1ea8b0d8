package com.tencent.external.tmassistantbase.network;

import com.tencent.external.tmassistantbase.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the SDK server: the packed request is POSTed on a background thread and
 * onFinished gets it back with the server's answer (null when none came) and an error code: 0 for
 * an answer, the HTTP status for any other status, -1 when the server could not be reached.
 */
public abstract class BaseHttpRequest {

	/** The system property that holds the SDK server's address, e.g. http://127.0.0.1:8090/ */
	public static final String SERVER_URL_PROPERTY = "sdk_server_url";

	protected void sendRequest(final byte[] request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] response = null;
				int errorCode;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(System.getProperty(SERVER_URL_PROPERTY)).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					connection.setFixedLengthStreamingMode(request.length);
					OutputStream out = connection.getOutputStream();
					out.write(request);
					out.close();
					int status = connection.getResponseCode();
					errorCode = status == HttpURLConnection.HTTP_OK ? 0 : status;
					if (errorCode == 0) {
						response = readAll(connection.getInputStream());
					}
				} catch (Exception e) {
					Logger.warn("BaseHttpRequest", "request failed: " + e);
					errorCode = -1;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				onFinished(request, response, errorCode);
			}
		}).start();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	protected abstract void onFinished(byte[] jceRequestBytes, byte[] jceResponseBytes, int errorCode);
}
