/*
 * Sends JSON GET and POST requests, plus a status-only HTTPS GET, over HttpURLConnection. The
 * URL's "https" prefix decides the setup. Plain URLs go through initHttp. HTTPS URLs get a TLS
 * context with the platform's default trust managers and myHostnameVerifier, which adds its own
 * certificate checks after the platform's host name check. post stores its callback in the static
 * mRequestResult before connecting, so a rejection inside the verifier is reported through that
 * callback; the field keeps the latest post's callback for all connections. Every connection uses
 * 25-second connect and read timeouts.
 */
package com.garretix.sdk.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class HttpsHelper {

	private static final String _GET = "GET";
	private static final String _POST = "POST";
	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Set only by post and read by myHostnameVerifier, which runs during the TLS handshake and has
	 * no other route to the caller.
	 */
	private static Network.RequestResult mRequestResult;

	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection
			.getDefaultHostnameVerifier();

	/**
	 * Accepts only when three checks pass: the platform verifier accepts the host name, the leaf
	 * certificate's subject contains "sdkvendor.example", and that certificate is within its
	 * validity period now. Each rejection also calls mRequestResult.error(-1, ...) when a callback
	 * is set.
	 */
	private static HostnameVerifier myHostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {

			if (!platformHostnameVerifier.verify(hostname, session)) {
				if (mRequestResult != null)
					mRequestResult.error(-1, "host name verify failure");
				return false;
			}

			java.security.cert.X509Certificate peerCertificate0 = null;
			java.security.cert.X509Certificate peerCertificateEnd = null;

			try {
				// Throws SSLPeerUnverifiedException when the peer's identity was not established,
				// which sends control to the catch below.
				session.getPeerCertificateChain();
				// Index 0 of the peer chain is the server's own certificate, the one checked
				// below.
				peerCertificate0 = (java.security.cert.X509Certificate) session
						.getPeerCertificates()[0];
				int len = session.getPeerCertificates().length;
				peerCertificateEnd = (java.security.cert.X509Certificate) session
						.getPeerCertificates()[len - 1];
			} catch (SSLPeerUnverifiedException e) {
				if (mRequestResult != null)
					mRequestResult.error(-1, e.getMessage());
				Log.d("QC",
						session.getPeerHost()
								+ " did not present a valid certificate.");
				return false;
			}

			if (peerCertificate0 != null) {
				Principal subject = peerCertificate0.getSubjectDN();
				String subjectString = subject.getName();

				// Plain substring test on the whole subject name, so the text can match within any
				// attribute of it.
				if (!subjectString.contains("sdkvendor.example")) {
					if (mRequestResult != null)
						mRequestResult.error(-1, "host name verify failure");
					return false;
				} else {
					try {
						// check the validity
						peerCertificate0.checkValidity();
					} catch (CertificateExpiredException e) {
						e.printStackTrace();
						if (mRequestResult != null)
							mRequestResult.error(-1, e.getMessage());
						return false;
					} catch (CertificateNotYetValidException e) {

						e.printStackTrace();
						if (mRequestResult != null)
							mRequestResult.error(-1, e.getMessage());
						return false;
					}
				}
			}
			return true;

		}
	};

	/**
	 * The Cookie header carries "via=" plus the time argument, so "abc" sends "via=abc". connect()
	 * runs here, so callers only write the body or read the response afterwards.
	 */
	private static HttpURLConnection initHttp(String remoteServer,
                                              String method, String time) throws IOException {

		URL url = new URL(remoteServer);

		Log.d("devlog", "http url = " + url.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(25000);
		conn.setReadTimeout(25000);

		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Content-Type",
				"application/json; charset=UTF-8");
		conn.setRequestProperty("Cookie", "via=" + time);
		if (method.equals(_POST)) {
			conn.setDoOutput(true);
			conn.setDoInput(true);
		}

		conn.connect();
		return conn;
	}

	private static HttpsURLConnection initHttps(String remoteServer,
			String method, String time) throws IOException,
			NoSuchAlgorithmException, NoSuchProviderException,
			KeyManagementException, KeyStoreException, CertificateException {

		// A new context is built for each connection; null arguments to init select the default
		// key managers, trust managers and random source.
		SSLContext ctx = SSLContext.getInstance("TLS");
		// use the platform's default trust managers
		ctx.init(null, null, null);

		// The socket factory and myHostnameVerifier apply only to this connection, not to other
		// HttpsURLConnections in the app.
		URL url = new URL(remoteServer);

		Log.d("devlog", "url = " + url.toString());
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setSSLSocketFactory(ctx.getSocketFactory());
		conn.setHostnameVerifier(myHostnameVerifier);
		conn.setConnectTimeout(25000);
		conn.setReadTimeout(25000);

		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Content-Type",
				"application/json; charset=UTF-8");
		conn.setRequestProperty("Cookie", "via=" + time);
		if (method.equals(_POST)) {
			conn.setDoOutput(true);
			conn.setDoInput(true);
		}

		conn.connect();
		return conn;
	}

	/**
	 * Unlike initHttps, this sends a form-encoded content type and a desktop-browser User-Agent.
	 * Each params entry becomes a request header, not body content.
	 */
	private static HttpsURLConnection initSSL(String remoteServer,
			String method, Map<String, String> params)
			throws NoSuchAlgorithmException, IOException,
			KeyManagementException {
		SSLContext ctx = SSLContext.getInstance("TLS");

		Log.d("devlog", "initSSL");
		URL url = new URL(remoteServer);

		// use the platform's default trust managers
		ctx.init(null, null, null);

		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setSSLSocketFactory(ctx.getSocketFactory());
		// set verify on this connection
		conn.setHostnameVerifier(myHostnameVerifier);
		conn.setConnectTimeout(25000);
		conn.setReadTimeout(25000);

		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty(
				"User-Agent",
				"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");

		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		if (method.equals(_POST)) {
			conn.setDoOutput(true);
		}
		conn.setDoInput(true);
		conn.connect();
		return conn;
	}

	/**
	 * 通过HTTPS协议请求url，返回响应码
	 */
	public static String httpsGet(String url) {
		// Returns the status code as text, such as "200". Returns "" when the URL is not HTTPS or
		// when any exception occurs. The body is never read.
		String responseCode = "";

		if (isHttps(url)) {
			try {
				Log.d("devlog", "do .....");
				HttpsURLConnection conn = initSSL(url, "GET", null);

				int uiBaseStatusCode = -1;
				uiBaseStatusCode = conn.getResponseCode();
				conn.disconnect();

				responseCode = String.valueOf(uiBaseStatusCode);
				Log.d("devlog", responseCode);

			} catch (Exception e) {
				Log.d("devlog", "e = " + e.toString());
				e.printStackTrace();
			}
		}

		return responseCode;
	}

	public static String get(String url, String channel) {
		try {
			StringBuffer bufferRes = null;
			String inputLine = null;
			HttpURLConnection con = null;

			if (isHttps(url)) {
				// channel becomes the "via" cookie value through initHttps' time parameter.
				con = initHttps(url, _GET, channel);
			} else {
				con = initHttp(url, _GET, channel);
			}

			// Response lines are joined without their line breaks. On any status other than 200 or
			// 204, bufferRes stays null, so the toString call below throws and the method returns
			// null, as it does for any other exception.
			if (con.getResponseCode() == 200 || con.getResponseCode() == 204) {
				InputStream in = con.getInputStream();
				BufferedReader read = new BufferedReader(new InputStreamReader(
						in, DEFAULT_CHARSET));
				bufferRes = new StringBuffer();

				while ((inputLine = read.readLine()) != null) {
					bufferRes.append(inputLine);
				}

				in.close();

				MyLog.v("QC", "https get request success");
			} else {
				MyLog.v("QC", "https get error---StatusCode="
						+ con.getResponseCode() + "  responseMessage = "
						+ con.getResponseMessage());
			}
			if (con != null) {
				con.disconnect();
			}
			return bufferRes.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isHttps(String url) {
		return url.startsWith("https") ? true : false;
	}

	/**
	 * Reports through requestResult: response(body) on 200, error(code, message) on any other
	 * status, and error(-1, exception) when the request throws.
	 */
	public static void post(String url, JSONObject object, String time,
			Network.RequestResult requestResult) {
		// Stored before connecting so the hostname verifier can report handshake rejections
		// through this callback.
		mRequestResult = requestResult;
		try {
			String inputLine = null;
			HttpURLConnection con = null;

			if (isHttps(url)) {
				con = initHttps(url, _POST, time);
			} else {
				con = initHttp(url, _POST, time);
			}

			// Writing after connect() works because doOutput was set before connecting in the init
			// methods.
			DataOutputStream outStr = new DataOutputStream(
					con.getOutputStream());
			outStr.writeBytes(object.toString());
			outStr.flush();
			outStr.close();

			// Only 200 counts as success here, whereas get also accepts 204.
			if (con.getResponseCode() == 200) {
				InputStream in = con.getInputStream();
				BufferedReader read = new BufferedReader(new InputStreamReader(
						in, DEFAULT_CHARSET));
				StringBuffer bufferRes = new StringBuffer();

				while ((inputLine = read.readLine()) != null) {
					bufferRes.append(inputLine);
				}

				in.close();
				requestResult.response(bufferRes.toString());
				MyLog.v("QC", "https request success");
			} else {
				requestResult.error(con.getResponseCode(),
						con.getResponseMessage());
				MyLog.v("QC",
						"https error---StatusCode=" + con.getResponseCode()
								+ "  responseMessage = "
								+ con.getResponseMessage());
			}

			if (con != null) {
				con.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A verifier rejection also ends here as an IOException, so one request can reach
			// error twice: once from the verifier and once here.
			requestResult.error(-1, e.toString());
		}
	}

}
