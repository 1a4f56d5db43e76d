/*
 * Sends JSON GET and POST requests over HttpURLConnection, using an HTTPS connection with a custom
 * hostname check when the URL starts with https and a plain connection otherwise. get and post run
 * synchronously on the caller's thread, read the whole body as UTF-8 and report the outcome
 * through an HttpCallback. Static fields hold the latest request's url, via and params; only post
 * assigns callback, which the hostname verifier reads to report certificate errors. Both
 * connection builders set 25-second timeouts, JSON Accept and Content-Type headers and a via
 * cookie.
 */
package com.garretix.sdk.common;

import android.util.Log;

import com.garretix.sdk.common.PortalClient.HttpCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * https请求通用类
 */
public class HttpUtil {
	/**
	 * 检查请求地址是否是https
	 * @param url
	 * @return
	 */
	private static boolean isHttps(String url) {
		return url.startsWith("https");
	}
	/**
	 * 返回一个自定义https请求连接HttpsURLConnection
	 * @param url请求地址,method请求方法 POST or GET ,via是登录id 
	 * @return HttpsURLConnection
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	private static HttpsURLConnection openHttpsConnection(String url,String method, String via, HttpCallback callback)
			throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
        //使用HttpUtil.hostnameVerifier验证接口
		URL url2;
		url2 = new URL(url);
		HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();
		// Installs the custom verifier on this connection only; other HttpsURLConnections keep
		// their default check.
		conn.setHostnameVerifier(hostnameVerifier);
		conn.setConnectTimeout(25 * 1000);
		conn.setReadTimeout(25 * 1000);
		conn.setRequestMethod(method);
		// A fixed Host header is sent whatever host the URL names.
		conn.setRequestProperty("Host", "api.vendor.example"); 
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestProperty("Cookie", "via=" + via);
		// Output is enabled only for non-GET methods, since only post writes a request body.
		if (!method.equalsIgnoreCase("GET")) {
			conn.setDoOutput(true);
		}
		conn.setDoInput(true);
		// A ConnectException is reported as onError(-1, ...) instead of being thrown, and conn is
		// still returned to the caller.
		try {
			conn.connect();
		} catch (ConnectException e) {
			callback.onError(-1, e.toString());
		}
		return conn;
	}
	private static String url;
	private static String via;
	private static JSONObject params;
	private static HttpCallback callback;
	/**
	 * Returns the body, also passed to onSuccess, only for status 200 or 204; other statuses go to
	 * onError with the server's code and message, and any exception is printed and yields null.
	 */
	public static String get(String url, String via, HttpCallback callback) {
		StringBuffer sb = null;
		InputStream inputStream = null;
		HttpUtil.url = url;
		HttpUtil.via = via;
		// params is cleared because a GET has no body; callback keeps whatever the last post set.
		params = null;

		try {
				HttpURLConnection conn;
			if (isHttps(url)) {
				conn = openHttpsConnection(url, "GET", via, callback);
			} else{
				conn = openConnection2(url, "GET", via);
			}
			if (conn.getResponseCode() == 200 || conn.getResponseCode() == 204) {
				inputStream = conn.getInputStream();
				BufferedReader in =new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
				sb = new StringBuffer();
				String line = "";
				// readLine drops line breaks, so a multi-line body is joined into one string.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				callback.onSuccess(sb.toString());
				inputStream.close();
			} else {
				callback.onError(conn.getResponseCode(), conn.getResponseMessage());
			}
			if (conn != null) {
				conn.disconnect(); 
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * 获取http请求连接
	 * @param method
	 * @return
	 * @throws IOException
	 */
	private static HttpURLConnection openConnection2(String url, String method, String via)
			throws IOException {
		// Same setup as openHttpsConnection without the custom verifier and Host header; here a
		// failed connect() propagates to the caller.
		URL url2;
		url2 = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
		conn.setConnectTimeout(25 * 1000);
		conn.setReadTimeout(25 * 1000);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Content-Type",
				"application/json; charset=UTF-8");
		conn.setRequestProperty("Cookie", "via=" + via);
		if (!method.equalsIgnoreCase("GET")) {
			conn.setDoOutput(true);
		}
		conn.setDoInput(true);
		conn.connect();
		return conn;
	}
	/**
	 * POST请求
	 * @param url 请求地址
	 * @param params 参数
	 * @param via 登录id
	 * @param callback 回调函数
	 */
	public static void post(String url, JSONObject params, String via, HttpCallback callback) { 
		StringBuffer sb = null;
		HttpUtil.url = url;
		HttpUtil.via = via;
		HttpUtil.params = params;
		HttpUtil.callback = callback;
		try {
			HttpURLConnection conn;
			if (isHttps(url)) {
				conn = openHttpsConnection(url, "POST", via, callback);
			} else {
				conn = openConnection2(url, "POST", via);
			}
			//设置内容
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeBytes sends only the low byte of each char of the JSON text, so only characters
			// up to U+00FF reach the server unchanged.
			dos.writeBytes(params.toString());
			dos.flush();
			dos.close();
			//获取服务器返回状态响应码
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				BufferedReader in =new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
				sb = new StringBuffer();
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				inputStream.close();
				callback.onSuccess(sb.toString());
				FileLogger.logVerbose("", "https request success");
			} else {
				callback.onError(conn.getResponseCode(), conn.getResponseMessage());
				FileLogger.logVerbose("", "https error---StatusCode="+conn.getResponseCode()
						+"  responseMessage = "+conn.getResponseMessage());
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.getInstance().writeLog("err_log", CommonUtils
					.buildErrorJson("info", e.toString()).toString()+"\n");
			callback.onError(-1, e.toString());
		}
	}
	/**
	 * 域名验证接口
	 */
	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			String hostAddr = "";
			try {
				// The resolved IP is used only in the failure record below; it stays empty when
				// resolution fails.
				InetAddress address = InetAddress.getByName(hostname);
				hostAddr = address.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			X509Certificate c = null;
			try {
				session.getPeerCertificateChain();
				c = (X509Certificate) session.getPeerCertificates()[0];
				int len = session.getPeerCertificates().length;
			} catch (SSLPeerUnverifiedException e1) {
				if (callback != null) {
					callback.onError(-1, e1.getMessage());
				}
				Log.d("", session.getPeerHost() + " did not present a valid certificate.");
			}
			if (c != null) {
				Principal sub = c.getSubjectDN();
				try {
					c.checkValidity();
				} catch (CertificateExpiredException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(-1, e.getMessage());
					}
					return false;
				} catch (CertificateNotYetValidException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(-1, e.getMessage());
					}
					return false;
				}
				String subDN = sub.getName();

				// On a subject mismatch the resolved address and current time go to PlayStats and
				// an err_log entry is written, but only when a callback is set; the host is
				// rejected either way.
				if (!subDN.contains("vendor.example")) {
					if (callback != null) {
						PlayStats.getInstance().setPlayUrl(hostAddr);
						PlayStats.getInstance().setStartOffset(
								System.currentTimeMillis());
						LogManager.getInstance().writeLog("err_log", CommonUtils
								.buildErrorJson("info", "host name verify failure subDN :"
										+sub.getName()+""+hostAddr).toString()+"\n");
					}
					return false;
				}
			}
			// Final gate: the platform's default verifier still matches the hostname against the
			// certificate.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
}
