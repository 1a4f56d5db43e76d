/*
 * Builds and sends one HTTP request through a fluent builder, then delivers the parsed result to a
 * callback on the main thread. Callers chain url, host, add, enableVerify and setMethod, then call
 * request(), which takes an id from IdManager, builds an OkHttp Call through RequestManager and
 * enqueues it. POST sends the parameters plus uid and session_token as one JSON object, optionally
 * with an MD5 check_sum query argument. GET puts the same values into the query string. Transport
 * failure, a non-200 status, an empty body and unparseable JSON are each turned into an instance
 * of the requested result class, and every outcome goes through the shared main-looper Handler.
 */
package com.garretix.cphone.core.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.garretix.cphone.core.CpUtil;
import com.garretix.cphone.core.DataDef;
import com.garretix.cphone.core.typedef.Param;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.HashUtil;
import com.garretix.sak.IdManager;
import com.garretix.corassist.Utils.klog.KLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Requester {
	enum Method {
		Post, 
		Get
	}
	
	private final static String LogTag = DataDef.LogTag + "Request";
	/**
	 * Shared by all instances. Posting to the main looper makes callbacks run on the UI thread,
	 * not on OkHttp's worker thread.
	 */
	private static Handler m_handler = new Handler(Looper.getMainLooper());

	public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * The uid and token are fixed at construction; TaskBase later reads getToken() to learn which
	 * token a finished request was sent with.
	 */
	private String m_userId = "";
	private String m_token = "";
	private String m_url = "";
	/**
	 * Stays null until add, buildRequestUrl or encodeRequestJson creates it.
	 */
	private ArrayList<Param> m_paramList = null;
	/**
	 * Only the POST path reads this flag.
	 */
	private boolean m_enableVerify = true;
	private Method m_method = Method.Post;
	/**
	 * When non-empty, this is sent as the Host header, so the URL can carry an IP while the server
	 * still sees a domain name (see TaskBase.newRequest).
	 */
	private String m_host = null;
	
	Requester(String userId, String token) {
		m_userId = userId;
		m_token = token;
	}

	public Requester url(String pUrl) {
		m_url = pUrl;
		return this;
	}
	
	public Requester host(String host) {
		m_host = host;
		return this;
	}
	
	/**
	 * Keeps insertion order and allows duplicate keys. A null value is stored but skipped by the
	 * JSON encoder.
	 */
	public Requester add(String key, Object value) {
		if (m_paramList == null) {
			m_paramList = new ArrayList<Param>();
		}
		Param p = new Param(key, value);
		m_paramList.add(p);
		return this;
	}
	
	public Requester enableVerify(boolean enable) {
		m_enableVerify = enable;
		return this;
	}
	
	public Requester setMethod(Method method) {
		m_method = method;
		return this;
	}

	/**
	 * Returns the id at once, before any response arrives; the callback gets the same id so the
	 * caller can match them. cls must be instantiable by reflection, because every error result is
	 * built with cls.newInstance().
	 */
	public <T extends Result> int request(final Class<T> cls, final RequestCallback callback) {

		KLog.fi(LogTag, "url -> " + m_url);
		KLog.fi(LogTag, "uid(%s)  token(%s)  ", CpUtil.getSafePrintString(m_userId), CpUtil.getSafePrintString(m_token));
		final int requestId = IdManager.newId();
		
		Call call = newCall();
		call(call, requestId, cls, callback);
		
		return requestId;
	}
	
	private Call newCall() {
		Request.Builder builder = new Request.Builder();
		if (m_method == Method.Post) {
			String bodyContent = encodeRequestJson();
			if (m_enableVerify) {
				// The checksum is the MD5 of the exact body string plus a fixed suffix, so the
				// body sent must be the same string that was hashed.
				String signData = bodyContent + "SIGN_SALT_PLACEHOLDER";
				String md5 = HashUtil.getMd5(signData);
				// m_url itself is extended: a URL without '?' gets "?check_sum=<md5>", and one
				// that already has a query gets "&check_sum=<md5>".
				if (m_url.indexOf('?') < 0) {
					m_url += "?";
				}
				else {
					m_url += "&";
				}
				m_url += "check_sum=" + md5;
			}
			builder.url(m_url)
			.post(RequestBody.create(JSON, bodyContent));
		}
		else {
			String urlWithParams = buildRequestUrl();
			builder.url(urlWithParams).get();
		}
		
		// TaskBase passes "" when IP mode is off, so no Host header is added in that case.
		if (!TextUtils.isEmpty(m_host)) {
			builder.header("Host", m_host);
		}
		
		Request request = builder.build();
		return RequestManager.instance().newCall(request);
	}
	
	private <T extends Result> void call(Call call, final int requestId, final Class<T> cls, final RequestCallback callback) {
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// An instance of cls converts the IOException into its own failure result.
				callEvent(callback, requestId, newInstance().parseException(e));
			}

			@Override
			public void onResponse(Call call, Response response) {
				int statusCode = response.code();
				// Only exactly 200 counts; any other code, including other 2xx codes, goes to
				// parseHttpCode. The body is closed because it is never read on this path.
				if (statusCode != 200) {
					response.body().close();
					callEvent(callback, requestId, newInstance().parseHttpCode(statusCode));
				} else {
					try {
						String body = response.body().string();
						// An empty body gets result code 106.
						if (TextUtils.isEmpty(body)) {
							callEvent(callback, requestId, newInstance().parseRes(106));
						} else {
							Gson gson = new Gson();
							T result = gson.fromJson(body, cls);
							// Gson yields null for bodies such as the JSON literal null; that case
							// gets code 103.
							if (result == null) {
								callEvent(callback, requestId, newInstance().parseRes(103));
							} else {
								callEvent(callback, requestId, result);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callEvent(callback, requestId, newInstance().parseRes(103));
					}
				}
			}
			
			// Logs the exception and returns null when cls cannot be instantiated, for example
			// when it has no accessible no-arg constructor.
			private final T newInstance() {
				T t = null;
				try {
					t = cls.newInstance();
				} catch (Exception e) {
					KLog.e(e);
				}
				return t;
			}

		});
	}
	
	/**
	 * Appends uid and session_token to m_paramList, then joins the parameters as "&key=value" with
	 * the values appended as-is. Example: m_url "/list" with pos=2 and uid=u1 builds
	 * "&pos=2&uid=u1"; since there is no '?', subBegin=1 drops the leading '&', giving
	 * "/list?pos=2&uid=u1". When '?' is already present, the leading '&' is kept.
	 */
	private String buildRequestUrl() {
		StringBuilder sb = new StringBuilder();
		if (m_paramList == null) {
			m_paramList = new ArrayList<Param>();
		}
		if (!TextUtils.isEmpty(m_userId)) {
			m_paramList.add(new Param("uid", m_userId));
		}
		if (!TextUtils.isEmpty(m_token)) {
			m_paramList.add(new Param("session_token", m_token));
		}
		
		for (Param p : m_paramList) {
			// Parameters for which isEmmpty() is true are left out.
			if (!p.isEmmpty()) {
				sb.append("&")
				.append(p.key)
				.append("=")
				.append(p.value);
			}
		}
		
		String url = m_url;
		String params = sb.toString();
		if (!TextUtils.isEmpty(params)) {
			int subBegin = 0;
			if (url.indexOf('?') < 0) {
				url += "?";
				subBegin = 1;
			}
			url += params.substring(subBegin);
		}
		
		return url;
	}

	/**
	 * Writes each parameter with a non-null value through ParamWriter into one JSON object. uid
	 * and session_token come after the caller's own parameters.
	 */
	private String encodeRequestJson() {
		StringWriter sw = new StringWriter();
		JsonWriter jw = new JsonWriter(sw);
		String json = "";
		try {
			jw.beginObject();
			if (m_paramList == null) {
				m_paramList = new ArrayList<Param>();
			}
			if (!TextUtils.isEmpty(m_userId)) {
				m_paramList.add(new Param("uid", m_userId));
			}
			if (!TextUtils.isEmpty(m_token)) {
				m_paramList.add(new Param("session_token", m_token));
			}
			for (Param p : m_paramList) {
				String key = p.key;
				Object value = p.value;
				if (value != null) {
					ParamWriter.write(jw, key, value);
				}
			}
			jw.endObject();
			// Flushing pushes everything into the StringWriter before toString reads it.
			jw.flush();
			json = sw.toString();
		} catch (Exception e) {
			// encoding failed: send an empty body
		}
		return json;
	}

	/**
	 * Logs every result, even when callback is null, so result must be non-null here. With a null
	 * callback, nothing is posted.
	 */
	private void callEvent(final RequestCallback callback, final int requestId, final Result result) {
		KLog.fv(LogTag, "callEvent -> isSucceed(%b)  url(%s) ", result.isSucceed(), m_url);
		if (callback != null) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onRequestComplete(requestId, result);
				}
			});
		}
	}

	public String getUserId() {
		return m_userId;
	}

	public String getToken() {
		return m_token;
	}
}
