/*
 * Sends this app's requests to its server over one shared OkHttp client and delivers each result
 * on the Android main thread. A request method takes an id from IdManager and builds one of three
 * request kinds: a protobuf message POSTed as octet-stream, a GET with query parameters, or a form
 * POST. It enqueues the call and, except for ReportLocalGame, returns the id before any reply
 * arrives. On OkHttp's worker thread the reply is decoded into the request's ResultInfo subclass
 * and passed to Callback, which posts it to the main looper. The shared static state is the
 * client, the handler, and the user id and token from UpdateUserInfo, which are read when a
 * request is built.
 */
package com.garretix.corassist.App;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garretix.sak.IdManager;
import com.garretix.corassist.base.DataDef;
import com.garretix.corassist.base.UrlConfig;
import com.garretix.corassist.pb.Clashroyale;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AppRequester {
	/**
	 * Media type for every protobuf request body; the JSON and form requests below do not use it.
	 */
	private static final MediaType CocMediaType = MediaType.parse("application/octet-stream");
	
	/**
	 * Handler on the main looper, so every RequestCallback runs on the UI thread rather than on
	 * OkHttp's worker threads.
	 */
	private static Handler m_handle = new Handler(Looper.getMainLooper());
	/**
	 * Set by UpdateUserInfo. Besides the uid field of the protobuf requests, it also fills the
	 * deviceId query parameter of the GET endpoints and the device_id field of the game report.
	 */
	private static String m_strUserId = "";
	private static String m_strToken = "";
	
	/**
	 * A single client serves all requests, so they share its connection pool and dispatcher;
	 * connections that are not set up within 15 seconds fail through onFailure.
	 */
	private static OkHttpClient m_httpClient = new OkHttpClient()
	.newBuilder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .build();
	
	/**
	 * Called once per request with the id that the request method returned. The ResultInfo's
	 * runtime type is that request's subclass (for example GetAssistListResultInfo), so callers
	 * cast to reach the extra fields.
	 */
	public interface RequestCallback
	{
		void OnRequestComplete(int requestId, ResultInfo resultInfo);
	}

	/**
	 * Only recreates the main-thread handler when it is null; the static initializer already
	 * builds one, so repeated calls change nothing.
	 */
	public static void Initialize()
	{
		if (null == m_handle)
		{
			m_handle = new Handler(Looper.getMainLooper());
		}
	}
	
	/**
	 * Both values are copied into each request when it is built, so calls already enqueued keep
	 * the old user id and token after an update.
	 */
	public static void UpdateUserInfo(String strUserId, String strAccessToken)
	{
		m_strUserId = strUserId;
		m_strToken = strAccessToken;
	}
	
	/**
	 * The body of a protobuf reply. An error status with an empty body is read as a failed read,
	 * since it parses as a default message with status 0.
	 */
	private static byte[] ReadBody(Response response) throws IOException
	{
		byte[] bytes = response.body().bytes();
		if (!response.isSuccessful() && bytes.length == 0) {
			throw new IOException("HTTP " + response.code() + " with an empty body");
		}
		return bytes;
	}
	
	/**
	 * Delivery point for every result. A null callback silently drops the result, but the HTTP
	 * call has already run.
	 */
	private static void Callback(final RequestCallback callback, final int questId, final ResultInfo resultInfo)
	{
		if (null != callback)
		{
			if (null == m_handle)
			{
				m_handle = new Handler(Looper.getMainLooper());
			}
			
			// Posting moves delivery off OkHttp's callback thread; the callback therefore runs
			// later on the main loop, not before this method returns.
			m_handle.post(new Runnable() {
				@Override
				public void run() {
					callback.OnRequestComplete(questId, resultInfo);
				}
			});
		}
	}
	
	
	/**
	 * Outcome of one request. res holds the local outcome (transport, DNS or decode); serverCode
	 * and serverMsg hold the status from the server's reply header.
	 */
	public static class ResultInfo
	{
		public DataDef.RequestResult res;
		public int serverCode;
		public String serverMsg;
		
		ResultInfo()
		{
		}
		
		/**
		 * Used for local failures. It clears serverCode and serverMsg, so a failed call reports
		 * code 0 and an empty message, and only res tells why it failed.
		 */
		ResultInfo Init(DataDef.RequestResult result)
		{
			res = result;
			serverCode = 0;
			serverMsg = "";
			return this;
		}
		
		/**
		 * Returns the base type, so in the chains below it must come after the subclass Init. The
		 * object stays an instance of the subclass either way.
		 */
		ResultInfo Init(DataDef.RequestResult result, int code, String msg)
		{
			res = result;
			serverCode = code;
			serverMsg = msg;
			return this;
		}
		
		/**
		 * Both conditions must hold. For example, Result_OK with header status 5 gives false.
		 * StartAssist's status 1001 gives false twice over: res becomes Result_NoDevice and
		 * serverCode stays 1001.
		 */
		public boolean IsSucceed()
		{
			return res == DataDef.RequestResult.Result_OK && serverCode == 0;
		}
	}
	
	
	/**
	 * On any failure path only the base Init runs, so strAssistId stays null and bNew stays false.
	 */
	public static class CreateAssistResultInfo extends ResultInfo
	{
		public String strAssistId;
		public boolean bNew;

		/**
		 * Returns the subclass so the base Init(result, code, msg) can be chained after it in the
		 * same expression.
		 */
		public CreateAssistResultInfo Init(String assistId, boolean isNew)
		{
			strAssistId = assistId;
			bNew = isNew;
			return this;
		}
	}
	
	
	/**
	 * POSTs a protobuf CreateAssist_Req carrying the stored user id and token plus the device,
	 * push, package and client details. It reports the assist id from the reply and whether that
	 * assist is new.
	 */
	static int CreateAssist(String strPhone, String strVirtualId, String strDeviceId, String strPushClientId, String strPackageName,byte[] bCertBytes, Clashroyale.ClientInfo clientInfo, final RequestCallback callback)
	{
		// The same id goes back in the callback, so the caller can match the reply to this call.
		final int nRequestId = IdManager.newId();
		
		
		// The generated protobuf setters throw NullPointerException on null, so every string
		// argument and clientInfo must be non-null. That exception is thrown here, on the calling
		// thread, before anything is sent.
		Clashroyale.CreateAssist_Req.Builder request = Clashroyale.CreateAssist_Req.newBuilder();
		request.setPhone(strPhone);
		request.setUid(m_strUserId);
		request.setAccessToken(m_strToken);
		request.setDeviceId(strDeviceId);
		request.setPushClientId(strPushClientId);
		request.setPackName(strPackageName);
		request.setVirtualId(strVirtualId);
		// The certificate field is only set when bytes are given; ByteString.copyFrom copies them,
		// so the caller may reuse the array.
		if ( bCertBytes != null) {
			request.setCertificate(ByteString.copyFrom(bCertBytes));	
		}
		request.setClientInfo(clientInfo);

		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);

		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetCreateAssistUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		// enqueue returns at once; the two callbacks below run later on an OkHttp worker thread.
		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				// A failed host lookup is reported separately from other transport failures, so
				// the UI can tell no DNS from no connection.
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new CreateAssistResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				byte[] responBytes = null;

				try {
					 // Fails on read errors and on an error status with an empty body; both are
					 // reported as network errors.
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new CreateAssistResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
		
					return;
				}
				
				try {
					// Any body that parses is accepted, even under a non-2xx HTTP status. The
					// server's own status then comes from the reply header.
					Clashroyale.CreateAssist_Resp resp = Clashroyale.CreateAssist_Resp.parseFrom(responBytes);
					
					String assistId = resp.getAssistId();
					boolean bNew = true; // defaults to a new channel when the server omits the new field
					// hasNew tells an explicitly sent false apart from an absent field, which
					// getNew alone would also return as false.
					if ( resp.hasNew()) {
						bNew = resp.getNew();
					}
					// Res is Result_OK whenever parsing succeeds; a server-side rejection shows up
					// only through serverCode and serverMsg, which IsSucceed checks.
					Callback(callback, nRequestId, new CreateAssistResultInfo().Init(assistId, bNew).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					// Bytes that do not form a valid CreateAssist_Resp are reported as
					// Result_PackageError.
					Callback(callback, nRequestId, new CreateAssistResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	
	public static class StartAssistResultInfo extends ResultInfo
	{
		public String assistId;
		
		public StartAssistResultInfo Init(String id)
		{
			assistId = id;
			return this;
		}
	}
	
	/**
	 * Asks the server to start the assist named by strHostId; strLocalId goes into the request's
	 * section field.
	 */
	static int StartAssist(String strHostId, String strLocalId, final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
		Clashroyale.StartAssist_Req.Builder request = Clashroyale.StartAssist_Req.newBuilder();
		request.setUid(m_strUserId);
		request.setAccessToken(m_strToken);
		request.setAssistId(strHostId);
		request.setSection(strLocalId);

		// Captured so the callback can report which assist this reply belongs to without reading
		// it from the response.
		final String assistId = strHostId;
		
		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);
		
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetStartAssistUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				// Logs the exception text for diagnosis; the callback still gets only the mapped
				// result code.
				Log.i(DataDef.LogTag, "StartAssist Fail" + e.toString());
				Callback(callback, nRequestId, new StartAssistResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new StartAssistResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
				
					// The HTTP code is logged here because ReadBody's error path is where non-2xx
					// replies with empty bodies end up.
					Log.i(DataDef.LogTag, "StartAssist Fail" + e.toString() + " " + String.valueOf(response.code()));
		
					return;
				}
				
				try {
					Clashroyale.StartAssist_Resp resp = Clashroyale.StartAssist_Resp.parseFrom(responBytes);

					DataDef.RequestResult res = DataDef.RequestResult.Result_OK;
					// Header status 1001 is the only status turned into a distinct local result,
					// Result_NoDevice. Every other status leaves res at Result_OK.
					if ( resp.getHeader().getStatus() == 1001) {
						res = DataDef.RequestResult.Result_NoDevice;
					}
					
					// serverCode keeps the raw status, so a 1001 reply has res Result_NoDevice and
					// serverCode 1001.
					Callback(callback, nRequestId, new StartAssistResultInfo().Init(assistId).Init(res, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
				} catch (InvalidProtocolBufferException e) {
					Log.i(DataDef.LogTag, "StartAssist Fail" + e.toString() + " " + String.valueOf(response.code()));
					
					Callback(callback, nRequestId, new StartAssistResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}	
				
			}
	    });
		
		return nRequestId;
	}
	
	public static class ActiveAssistResultInfo extends ResultInfo
	{
		public String assistId;
		
		public ActiveAssistResultInfo Init(String id)
		{
			assistId = id;
			return this;
		}
	}
	
	/**
	 * Sends an ActiveAssist_Req for the given assist id and reports that id back along with the
	 * server's header status.
	 */
	static int ActiveAssist(String strControllerId, final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
		Clashroyale.ActiveAssist_Req.Builder request = Clashroyale.ActiveAssist_Req.newBuilder();
		request.setUid(m_strUserId);
		request.setAccessToken(m_strToken);
		request.setAssistId(strControllerId);

		// Copied into a final local so the anonymous Callback can capture it.
		final String assistId = strControllerId;
		
		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);
		
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetActiveAssistUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new ActiveAssistResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new ActiveAssistResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
		
					return;
				}
				
				try {
					Clashroyale.ActiveAssist_Resp resp = Clashroyale.ActiveAssist_Resp.parseFrom(responBytes);
					
					// Nothing from the reply body except the header is used.
					Callback(callback, nRequestId, new ActiveAssistResultInfo().Init(assistId).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					Callback(callback, nRequestId, new ActiveAssistResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	public static class FreezeAssistResultInfo extends ResultInfo
	{
		public String assistId;
		
		public FreezeAssistResultInfo Init(String id)
		{
			assistId = id;
			return this;
		}
	}
	
	/**
	 * Same flow as ActiveAssist, but against the freeze endpoint with a FreezeAssist_Req.
	 */
	static int FreezeAssist(String strControllerId, final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
		Clashroyale.FreezeAssist_Req.Builder request = Clashroyale.FreezeAssist_Req.newBuilder();
		request.setUid(m_strUserId);
		request.setAccessToken(m_strToken);
		request.setAssistId(strControllerId);
		
		// Echoed back in the result so the caller knows which assist the reply refers to.
		final String assistId = strControllerId;
		
		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);
		
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetFreezeAssistUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new FreezeAssistResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new FreezeAssistResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
		
					return;
				}
				
				try {
					Clashroyale.FreezeAssist_Resp resp = Clashroyale.FreezeAssist_Resp.parseFrom(responBytes);
					
					// The base Init after the subclass Init stores the header status; res is OK
					// whenever parsing succeeded.
					Callback(callback, nRequestId, new FreezeAssistResultInfo().Init(assistId).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					Callback(callback, nRequestId, new FreezeAssistResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	public static class CloseAssistResultInfo extends ResultInfo
	{
		public String assistId;
		
		public CloseAssistResultInfo Init(String id)
		{
			assistId = id;
			return this;
		}
	}
	
	/**
	 * Same flow as ActiveAssist, against the close endpoint with a CloseAssist_Req.
	 */
	static int CloseAssist(String strControllerId, final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
		Clashroyale.CloseAssist_Req.Builder request = Clashroyale.CloseAssist_Req.newBuilder();
		request.setUid(m_strUserId);
		request.setAccessToken(m_strToken);
		request.setAssistId(strControllerId);

		final String assistId = strControllerId;
		
		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);
		
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetCloseAssistUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new CloseAssistResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new CloseAssistResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
					
					return;
				}
				
				try {
					Clashroyale.CloseAssist_Resp resp = Clashroyale.CloseAssist_Resp.parseFrom(responBytes);
										
					Callback(callback, nRequestId, new CloseAssistResultInfo().Init(assistId).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					// Unlike the sibling methods, this one fills assistId on a parse failure too,
					// so the caller can still tell which close attempt failed.
					Callback(callback, nRequestId, new CloseAssistResultInfo().Init(assistId).Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}	
	

	public static class GetAssistListResultInfo extends ResultInfo
	{
		public ArrayList<Clashroyale.AssistInfo> listAssistInfo;
		
		public GetAssistListResultInfo Init(ArrayList<Clashroyale.AssistInfo> listInfo)
		{
			 listAssistInfo = listInfo;
			return this;
		}
	}
	
	/**
	 * Fetches the assists tied to strVirtualId and returns them as a mutable list in the reply's
	 * order.
	 */
	static int GetAssistList(String strVirtualId, final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
		Clashroyale.GetAssistList_Req.Builder request = Clashroyale.GetAssistList_Req.newBuilder();
		request.setUid(m_strUserId);
		request.setAccessToken(m_strToken);
		request.setVirtualId(strVirtualId);
		
		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);
		
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetAssistListUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				// Transport failure is logged, then mapped to a DNS or network error as in the
				// other requests.
				Log.i(DataDef.LogTag, "CreateAssist Fail" + e.toString());

				Callback(callback, nRequestId, new GetAssistListResultInfo().Init(res));
				
				
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				int code = response.code();
				
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new GetAssistListResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
					
					Log.i(DataDef.LogTag, "CreateAssist Fail" + e.toString() + " " + String.valueOf(response.code()));
		
					return;
				}
				
				try {
					Clashroyale.GetAssistList_Resp resp = Clashroyale.GetAssistList_Resp.parseFrom(responBytes);

					// Copies the repeated field element by element into a new ArrayList, because
					// the result field is typed ArrayList. An empty reply gives an empty list, not
					// null.
					ArrayList<Clashroyale.AssistInfo> listInfo = new ArrayList<Clashroyale.AssistInfo>();
					int size = resp.getAssistListCount();
					for ( int i = 0; i < size; i++) {
						Clashroyale.AssistInfo info = resp.getAssistList(i);
						listInfo.add(info);
					}
					
					// On success the list is never null; on failure paths listAssistInfo stays
					// null, so check IsSucceed before reading it.
					Callback(callback, nRequestId, new GetAssistListResultInfo().Init(listInfo).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					Log.i(DataDef.LogTag, "CreateAssist Fail" + e.toString() + " " + String.valueOf(response.code()));
					Callback(callback, nRequestId, new GetAssistListResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	/**
	 * The game report carries no data beyond the base result fields.
	 */
	public static class ReportLocalGameResultInfo extends ResultInfo
	{
	}

	/**
	 * listPackageInfo is null on failure and a possibly empty list on success.
	 */
	public static class GetPackageListResultInfo extends ResultInfo
	{
		public ArrayList<Clashroyale.PackageInfo> listPackageInfo;
		
		public GetPackageListResultInfo Init(ArrayList<Clashroyale.PackageInfo> listInfo)
		{
			 listPackageInfo = listInfo;
			return this;
		}
	}
	
	private static class ReportInfo {
		@SerializedName("device_id")
		public String device_id;
		@SerializedName("game_list")
		public String[] game_list;
	}
	
	/**
	 * Plain GET with no body and no user id or token; the reply is still a protobuf
	 * GetPackageList_Resp.
	 */
	static int GetPackageList(final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
			
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetPackListUrl());
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new GetPackageListResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{			
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new GetPackageListResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
					
					return;
				}
				
				try {
					Clashroyale.GetPackageList_Resp resp = Clashroyale.GetPackageList_Resp.parseFrom(responBytes);

					// Same copy into a new ArrayList as the assist list, preserving the server's
					// order.
					ArrayList<Clashroyale.PackageInfo> listInfo = new ArrayList<Clashroyale.PackageInfo>();
					int size = resp.getPackageListCount();
					for ( int i = 0; i < size; i++) {
						Clashroyale.PackageInfo info = resp.getPackageList(i);
						listInfo.add(info);
					}
					
					Callback(callback, nRequestId, new GetPackageListResultInfo().Init(listInfo).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					Callback(callback, nRequestId, new GetPackageListResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	/**
	 * mDeviceUserID stays 0 on every failure path.
	 */
	public static class GetDeviceUserIDInfo extends ResultInfo {
		public long mDeviceUserID;
		
		public GetDeviceUserIDInfo Init(long mDeviceId) {
			this.mDeviceUserID = mDeviceId;
			return this;
		}
	}
	
	/**
	 * GET request whose reply is JSON rather than protobuf. On success serverCode is always 0,
	 * because there is no header to read.
	 */
	public static int GetDeviceUserID(final int appType, final RequestCallback callback) {
		final int nRequestId = IdManager.newId();
	
		// The stored user id goes into the deviceId parameter. For example appType 3 and user id
		// u1 give ?appType=3&deviceId=u1, which is appended to the endpoint string.
		String url = String.format("?appType=%d&deviceId=%s", appType, m_strUserId);
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.Url("http://service.example/cr/login" + url));
		
		Request httpRequest = httpRequestBuild.build();
		
		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{			
				String responStr = null;

				try {
					// string() reads the whole body regardless of HTTP status, so an error page is
					// also handed to Gson below.
					responStr = response.body().string();
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(DataDef.RequestResult.Result_NetworkError));
					return;
				}
				
				Gson gson = new Gson();
				try {
					// Gson returns null for an empty body, which is handled as a package error.
					// Malformed JSON throws and is caught below with the same result.
					final DataDef.GetDeviceUserIDResult result = gson.fromJson(responStr, DataDef.GetDeviceUserIDResult.class);
					if (null == result) {
						Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(DataDef.RequestResult.Result_PackageError));
					}
					else {	
						// Success is decided only by a non-null parse, not by any field inside the
						// reply.
						Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(result.getUserId()).Init(DataDef.RequestResult.Result_OK, 0, ""));
					}
				} catch (Exception exp) {
					Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}	
	
	/**
	 * mDonateCardInfo holds the parsed reply object itself and stays null on failure.
	 */
	public static class DonateCardsInfo extends ResultInfo {
		public DataDef.GetDonateCardsInfo mDonateCardInfo;
		
		public DonateCardsInfo Init(DataDef.GetDonateCardsInfo cardInfo) {
			this.mDonateCardInfo = cardInfo;
			return this;
		}
	}
	
	/**
	 * GET of the donate-card settings for the stored user id, decoded from JSON the same way as
	 * GetDeviceUserID.
	 */
	public static int GetDonateCards(final RequestCallback callback) {
		final int nRequestId = IdManager.newId();
	
		String url = String.format("?deviceId=%s", m_strUserId);
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.Url("http://service.example/cr/get_request_card" + url));
		
		Request httpRequest = httpRequestBuild.build();
		
		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new DonateCardsInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{			
				String responStr = null;

				try {
					responStr = response.body().string();
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new DonateCardsInfo().Init(DataDef.RequestResult.Result_NetworkError));
					return;
				}
				
				Gson gson = new Gson();
				try {
					final DataDef.GetDonateCardsInfo result = gson.fromJson(responStr, DataDef.GetDonateCardsInfo.class);
					if (null == result) {
						Callback(callback, nRequestId, new DonateCardsInfo().Init(DataDef.RequestResult.Result_PackageError));
					}
					else {	
						// The whole parsed object is handed over; serverCode 0 and an empty
						// message make IsSucceed true.
						Callback(callback, nRequestId, new DonateCardsInfo().Init(result).Init(DataDef.RequestResult.Result_OK, 0, ""));
					}
				} catch (Exception exp) {
					Callback(callback, nRequestId, new DonateCardsInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	/**
	 * unlockIndex holds the reply's unlock slot and totalBoxCount the reply's box total, which is
	 * a separate field from the list's length.
	 */
	public static class BoxListResultInfo extends ResultInfo
	{
		public int totalBoxCount;
		public ArrayList<Clashroyale.BoxInfo> listBoxInfo;
		public int unlockIndex;
		
		public BoxListResultInfo Init(int boxCount, int unlockIndexTmp, ArrayList<Clashroyale.BoxInfo> listBoxTmp)
		{
			totalBoxCount = boxCount;
			listBoxInfo = listBoxTmp;
			unlockIndex = unlockIndexTmp;
			return this;
		}
	}
	
	/**
	 * POSTs a GetBoxList_Req for the assist strId and reports the total box count, unlock slot and
	 * box list.
	 */
	static int GetBoxList(String strId, final RequestCallback callback)
	{
		final int nRequestId = IdManager.newId();
		Clashroyale.GetBoxList_Req.Builder request = Clashroyale.GetBoxList_Req.newBuilder();
		request.setUid(m_strUserId);
		request.setAssistId(strId);
		request.setAccessToken(m_strToken);
		
		byte[] requestBytes = request.build().toByteArray();
		
		RequestBody requestBody = RequestBody.create(CocMediaType, requestBytes);

		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetBoxListUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();

		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new BoxListResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{			
				byte[] responBytes = null;

				try {
					 responBytes = ReadBody(response);
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new BoxListResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
					
					return;
				}
				
				try {
					Clashroyale.GetBoxList_Resp resp = Clashroyale.GetBoxList_Resp.parseFrom(responBytes);
					
					// Read from the reply as sent; neither number is checked against the list
					// size.
					int totalBoxCount = resp.getBoxTotal();
					int unlockIndexTmp = resp.getUnlockSlot();
					// Copied into a mutable list in reply order; the list stays null only on
					// failure paths.
					ArrayList<Clashroyale.BoxInfo> listTmp = new ArrayList<Clashroyale.BoxInfo>();
					int size = resp.getBoxListCount();
					for ( int i = 0; i < size; i ++)
					{
						Clashroyale.BoxInfo info = resp.getBoxList(i);
						listTmp.add(info);
					}
										
					Callback(callback, nRequestId, new BoxListResultInfo().Init(totalBoxCount, unlockIndexTmp, listTmp).Init(DataDef.RequestResult.Result_OK, resp.getHeader().getStatus(), resp.getHeader().getMessage()));
					
				} catch (InvalidProtocolBufferException e) {
					Callback(callback, nRequestId, new BoxListResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	
	
	/**
	 * GET that sets the donate card by name for the stored user id; the reply is a JSON object
	 * whose ret field decides the outcome.
	 */
	public static int SetDonateCard(String cardName, final RequestCallback callback) {
		final int nRequestId = IdManager.newId();
	
		// Values are inserted with String.format as they are. For example cardName abc and user id
		// u1 give ?cardName=abc&deviceId=u1.
		String url = String.format("?cardName=%s&deviceId=%s", cardName, m_strUserId);
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.Url("http://service.example/cr/set_request_card" + url));
		
		Request httpRequest = httpRequestBuild.build();
		
		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				// Read data in the worker thread
				String responStr = null;

				try {
					responStr = response.body().string();
				}
				catch (IOException e) {
					Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
					return;
				}
				
				Gson gson = new Gson();
				try {
					final DataDef.BaseResponseInfo result = gson.fromJson(responStr, DataDef.BaseResponseInfo.class);
					if (null == result) {
						Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					}
					else {
						// Only ret 0 counts as success. Any other ret becomes Result_PackageError
						// with serverCode 0, so the ret value itself is not passed on.
						if (result.getRet() == 0) {
							Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_OK, 0, ""));
						}
						else {
							Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_PackageError));
						}						
					}
				} catch (Exception exp) {
					Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	
	/**
	 * Uses the same endpoint as SetDonateCard but sends enable=0 in place of a card name; the
	 * reply is handled the same way.
	 */
	public static int DisableDonateCard(final RequestCallback callback) {
		final int nRequestId = IdManager.newId();
	
		// The 0 is formatted through %d, so the query is ?enable=0&deviceId= followed by the
		// stored user id.
		String url = String.format("?enable=%d&deviceId=%s", 0, m_strUserId);
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.Url("http://service.example/cr/set_request_card" + url));
		
		Request httpRequest = httpRequestBuild.build();
		
		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				if (e instanceof UnknownHostException) {
					res = DataDef.RequestResult.Result_DNSError;
				} 
				
				Callback(callback, nRequestId, new GetDeviceUserIDInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				// Read data in the worker thread
				String responStr = null;

				try {
					responStr = response.body().string();
				}
				catch (IOException e) {
					
					Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_NetworkError));
					return;
				}
				
				Gson gson = new Gson();
				try {
					final DataDef.BaseResponseInfo result = gson.fromJson(responStr, DataDef.BaseResponseInfo.class);
					if (null == result) {
						Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					}
					else {
						// Same rule as SetDonateCard: ret 0 gives Result_OK, anything else
						// Result_PackageError.
						if (result.getRet() == 0) {
							Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_OK, 0, ""));
						}
						else {
							Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_PackageError));
						}						
					}
				} catch (Exception exp) {
					Callback(callback, nRequestId, new ResultInfo().Init(DataDef.RequestResult.Result_PackageError));
					return;
				}					
			}
	    });
		
		return nRequestId;
	}
	
	/**
	 * Returns nothing, so the caller only learns the request id when the callback runs.
	 */
	public static void ReportLocalGame(String[] gameList, final RequestCallback callback) {
		MediaType MEDIA_TYPE_PLAINTEXT = MediaType.parse("text/plain");
		
		final int nRequestId = IdManager.newId();
		
		// device_id comes from the stored user id, not a device identifier, and game_list is the
		// caller's array as given.
		ReportInfo reportInfo = new ReportInfo();
		reportInfo.device_id = m_strUserId;
		reportInfo.game_list = gameList;
		
		Gson gson = new Gson();
		// For example device u1 and games a and b give {"device_id":"u1","game_list":["a","b"]}.
		String str = gson.toJson(reportInfo, ReportInfo.class);
		
		// The JSON is sent as the single form field named key, URL-encoded by FormBody, not as a
		// JSON body.
		final RequestBody requestBody = new FormBody.Builder().add("key", str).build();
	
		Request.Builder httpRequestBuild = new Request.Builder();
		httpRequestBuild.url(UrlConfig.GetGameReportUrl()).post(requestBody);
		
		Request httpRequest = httpRequestBuild.build();
		
		m_httpClient.newCall(httpRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Call call, final IOException e)
			{
				DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
				// Every transport failure is reported as Result_NetworkError; this request has no
				// separate DNS case.
				Callback(callback, nRequestId, new ReportLocalGameResultInfo().Init(res));
			}

			@Override
			public void onResponse(final Call call, final Response response) 
			{
				// The body is never read, so it is closed here to release the connection before
				// the status is checked.
				response.body().close();
				// Only exactly 200 counts as success; any other status, including other 2xx codes,
				// is reported as Result_NetworkError.
				if (response.code() == 200) {
					DataDef.RequestResult res = DataDef.RequestResult.Result_OK;
					Callback(callback, nRequestId, new ReportLocalGameResultInfo().Init(res));					
				}
				else {
					DataDef.RequestResult res = DataDef.RequestResult.Result_NetworkError;
					Callback(callback, nRequestId, new ReportLocalGameResultInfo().Init(res));					
				}
			}
	    });
	}
}
