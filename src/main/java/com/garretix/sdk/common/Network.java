/*
 * Builds endpoint URLs for a cloud-game service and sends HTTP requests to them, reporting each
 * outcome through a RequestResult callback. One shared Network object, reached through
 * getInstance, holds a list host and port plus two action hosts, which update and updateXiaoAi set
 * according to GarreTix_Http.DEBUG. Callers usually take a URL from a getter and hand it to a
 * request method; the app-control methods first append an MD5 checksum of the JSON body. Plain
 * HTTP requests each run on a new thread, while the checksummed app-control calls and the status
 * reports go through an AsyncTask to HttpsHelper.
 */
package com.garretix.sdk.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import garvalix.HttpsObject;
import garvalix.GarreTix_Http;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Network {
    /**
     * Callback contract for the thread-based requests here: response gets the body of a 200 reply;
     * error gets the HTTP status, -1 for an exception, or -2 when there was no data to send. Both
     * are called on a background thread, except the -2 case, which runs on the caller's thread.
     */
    public interface RequestResult {
        void error(int code, String message);
        void response(String response);
    }

    /**
     * Public as well as lazily filled, so code can also replace the shared object directly.
     */
    public static Network instance;
    /**
     * Together with port, used by getLiveListAddress, getGameList and getAppInterface; both update
     * methods overwrite it.
     */
    private String host;
    private int port;
    /**
     * The ...AddressHttps getters append a path to this value without adding a scheme, and
     * register strips a trailing ":port" from it.
     */
    private String actionHost;
    private String xiaoAiActionHost;

    /**
     * Starts with the debug-side values; they stay in effect until update or updateXiaoAi runs.
     */
    public Network() {
        host = "192.168.1.111";
        port = 8899;
        actionHost = "192.168.1.11";
        xiaoAiActionHost = "192.168.1.11";
    }

    /**
     * Host must not be null. An empty string selects a built-in default that already includes a
     * port; anything else is stored verbatim. For example, update("") in release mode leaves
     * actionHost ending in ":19980" and sets port to 80.
     */
    public void update(String Host){
        if(GarreTix_Http.DEBUG) {
            host = "192.168.1.11";
            host = "192.168.1.111";
            if (Host.length() <= 0)
                actionHost = "192.168.1.111:80";
            else
                actionHost = Host;
            Log.v("QC", "QC actionHost=" + actionHost);
            port = 8899;
        }else {
            host = "portal.cloudgame.example";
            if(Host.length() <= 0) {
                actionHost = "203.0.113.206";
                actionHost = "203.0.113.206:19980";
            } else
                actionHost = Host;
            Log.v("QC", "QC actionHost=" + actionHost);
            port = 80;
        }
    }


    /**
     * Same selection as update, but for xiaoAiActionHost. It also writes the shared host and port,
     * so in debug mode whichever of the two methods runs last decides the host used by the list
     * requests.
     */
    public void updateXiaoAi(String Host){
        if(GarreTix_Http.DEBUG) {
            host = "192.168.1.11";
            if (Host.length() <= 0)
                xiaoAiActionHost = "192.168.1.11:80";
            else
                xiaoAiActionHost = Host;
            Log.v("QC", "QC xiaoAiActionHost=" + xiaoAiActionHost);
            port = 8899;
        }else {
            host = "portal.cloudgame.example";
            if(Host.length() <= 0) {
                xiaoAiActionHost = "203.0.113.206";
                xiaoAiActionHost = "203.0.113.206:19980";
            } else
                xiaoAiActionHost = Host;
            Log.v("QC", "QC xiaoAiActionHost=" + xiaoAiActionHost);
            port = 80;
        }
    }


    /**
     * Built from the current host and port, so its result changes after update or updateXiaoAi.
     */
    public String getLiveListAddress() {
        return "http://" + host + ":" + port + "/get_live_list";
    }

    /**
     * Depends only on the DEBUG flag, not on host or port. The result ends with "check_sum=", so
     * the caller appends the digest, as register does.
     */
    public String getLoginListAddress(){
        if(GarreTix_Http.DEBUG)

            return "http://192.168.1.111:8899/1/android_login?&check_sum=";
        else {

            return "http://portal.cloudgame.example:80/1/android_login?check_sum=";
        }
    }

    /**
     * Creates the object on the first call and returns that same object afterwards.
     */
    public static Network getInstance() {
        if(instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /**
     * Sent through httpPost_php, so the JSON goes out as a text/html body with no Cookie header.
     */
    public void blackScreen(JSONObject params,RequestResult requestresult){
        httpPost_php("http://data.gamereport.example/black_screen.php","GARRETIX", params,false,requestresult);
    }

    /**
     * type travels to the server as the Cookie value "via=<type>".
     */
    public void getGameList(String type, RequestResult requestResult) {
        httpGet("http://" + host + ":" + port + "/get_app_list",type, requestResult);

    }
    /**
     * This method and the next one use fixed addresses and ignore host and port.
     */
    public void getGameList_new(String type, RequestResult requestResult) {
        httpGet("http://192.168.1.11/app.json",type, requestResult);

    }
    public void getGameList_new_out(String type, RequestResult requestResult) {
        httpGet("http://203.0.113.206/app.json",type, requestResult);

    }

    public void getAppInterface(String type, RequestResult requestResult) {
        httpGet("http://" + host + ":" + port + "/get_entry_list",type, requestResult);
    }

    /**
     * name is appended as given, without URL encoding.
     */
    public String getSoFileAddress(String name) {
        return "http://static.cloudgame.example/playme/resource/" + name;
    }

    /**
     * Each of these five getters ends in "checksum=" so that startApp, closeApp, detachApp or
     * attachApp can append the digest directly.
     */
    public String getStartAppAddressHttps() {
         return actionHost+"/0/app/start?checksum=";
    }

    public String getStartAppEphemeralAddressHttps() {
        return actionHost+"/0/app/start_ephemeral?checksum=";
    }

    public String getcloseAppAddressHttps() {
        return actionHost+"/0/app/close?checksum=";

    }
    public String getDetachAppAddressHttps() {
        return actionHost+"/0/app/detach?checksum=";

    }
    public String getAttachAppAddressHttps() {
        return actionHost+"/0/app/attach?checksum=";

    }


    /**
     * These plain-http addresses pair with startXiaoAiApp and closeXiaoAiApp, which send no
     * checksum.
     */
    public String getStartAppAddress() {
        return "http://"+xiaoAiActionHost+"/api/0/start_app";
    }

    public String getcloseAppAddress() {
       return "http://"+xiaoAiActionHost+"/api/0/close_app";
    }


    public void getLiveShowList(String url, String type,RequestResult requestResult) {
        httpGet(url,type, requestResult);
    }

    /**
     * The digest is MD5 of the secret prefix followed by the JSON text, appended to a URL ending
     * in "checksum=". The request then runs through HttpTask and HttpsHelper rather than a plain
     * thread.
     */
    public void startApp(String url,String type, JSONObject params, RequestResult requestResult) {
        String temp = params.toString();
        String checkout = MD5Util.md5str("YOUR_CHECKSUM_SECRET"+temp);
        String full_url = url + checkout;
        httpsPost(full_url,type, params, requestResult);
    }

    /**
     * Posts the JSON unchanged with no checksum, and isIp is false, so no Host override is added.
     */
    public void startXiaoAiApp(String url,String type, JSONObject params, RequestResult requestResult) {
        httpPost(url,type, params,false, requestResult);
    }
    /**
     * Same checksum scheme as startApp; only the URL passed in differs.
     */
    public void closeApp(String url,String type, JSONObject params, RequestResult requestResult) {
        String temp = params.toString();
        String checkout = MD5Util.md5str("YOUR_CHECKSUM_SECRET"+temp);
        String full_url = url + checkout;
        httpsPost(full_url,type, params, requestResult);
    }

    public void closeXiaoAiApp(String url,String type, JSONObject params, RequestResult requestResult) {
        httpPost(url,type, params,false, requestResult);
    }
    /**
     * Same prefix-secret checksum as startApp.
     */
    public void detachApp(String url,String type, JSONObject params, RequestResult requestResult) {
        String temp = params.toString();
        String checkout = MD5Util.md5str("YOUR_CHECKSUM_SECRET"+temp);
        String full_url = url + checkout;
        httpsPost(full_url,type, params, requestResult);
    }
    /**
     * Same prefix-secret checksum as startApp.
     */
    public void attachApp(String url,String type, JSONObject params, RequestResult requestResult) {
        String temp = params.toString();
        String checkout = MD5Util.md5str("YOUR_CHECKSUM_SECRET"+temp);
        String full_url = url + checkout;
        httpsPost(full_url,type, params, requestResult);
    }
    /**
     * The whole body runs on a new thread, so the DNS check never blocks the caller. httpPost then
     * starts a second thread. Here the key is appended after the JSON, unlike the prefix used by
     * startApp.
     */
    public void register(final String url,final String type,final JSONObject params, final RequestResult requestResult){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String checkout = MD5Util.md5str(params.toString() + "ANDROID_LOGIN_KEY");
               final String full_url = url + checkout;
                // If the domain resolves, the caller's URL is used as given; otherwise the request
                // is rebuilt against actionHost.
                boolean canParseNDS = Common.canParseDns("www.cloudgame.example");
                if (canParseNDS){
                    MyLog.v("QC","使用域名注册="+full_url);
                    httpPost(full_url,type, params,false, requestResult);
                }else{
                    // DNS unavailable: register through the action host by IP
                    String ipHost = actionHost.contains(":") ? actionHost.substring(0, actionHost.lastIndexOf(':')) : actionHost;
                    // Drops any port after the last colon, so "h:19980" becomes "h" and a value
                    // without a colon is used whole. The port is then forced to 80 and the same
                    // checksum is reused.
                    String _url_ip = "http://" + ipHost + ":" + 80 + "/1/android_login?ip=203.0.113.210&check_sum=";
                    MyLog.v("QC","使用ip注册="+_url_ip + checkout);
                    // isIp true makes httpPost add a Host header with the service's domain name,
                    // even though the connection goes to an IP address.
                    httpPost(_url_ip + checkout,type, params,true, requestResult);
                }
            }
        }).start();

    }

    /**
     * Every callback from this method runs on the new thread; a null requestResult just discards
     * the outcome.
     */
    private void httpGet(String url, String type,RequestResult requestResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpCient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader("Cookie","via="+type);
                try {
                    HttpResponse httpResponse = httpCient.execute(httpGet);
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // reaches error together with the reason phrase.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
                        if (requestResult != null) {
                            requestResult.response(strResult);
                        }
                    } else {
                        if (requestResult != null) {
                            requestResult.error(httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase());
                        }
                    }
                } catch (Exception e) {
                    // e.getMessage() may be null, so error can receive a null message.
                    e.printStackTrace();
                    if (requestResult != null) {
                        requestResult.error(-1, e.getMessage());
                    }
                }
            }
        }).start();
    }



    /**
     * Unlike httpPost, this sets no Cookie header, never reads isIp or type, and labels the JSON
     * body as text/html.
     */
    private void httpPost_php(final String url,final String type, final JSONObject params,final boolean isIp, final RequestResult requestResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "text/html; charset=UTF-8");
                StringEntity s = null;
                try {
                    s = new StringEntity(params.toString(), "text/html", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Overrides the encoding and content type on the entity after it is built, so the
                // outgoing headers match the labels set above.
                s.setContentEncoding("UTF-8");
                s.setContentType("text/html");
                httpPost.setEntity(s);
                HttpResponse httpResponse;
                try {
                    httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
                        if (requestResult != null) {
                            requestResult.response(strResult);
                        }
                        MyLog.v("QC", "http request success");
                    } else {
                        if (requestResult != null) {
                            // Sends a fixed message instead of the server's reason phrase; the
                            // status code itself is logged only when a callback exists.
                            requestResult.error(httpResponse.getStatusLine().getStatusCode(), "err statusCode");
                            MyLog.v("QC", "http error---StatusCode="+httpResponse.getStatusLine().getStatusCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e("QC", e.getMessage() == null?"":e.getMessage());
                    MyLog.e("QC", e.getLocalizedMessage() == null?"":e.getLocalizedMessage());
                    if (requestResult != null) {
                        requestResult.error(-1, e.getMessage());
                    }
                }
            }
        }).start();
    }


    /**
     * Posts params as JSON with the "via" Cookie. When isIp is true, the Host header carries the
     * domain so the server can route a request made to a bare IP address.
     */
    private void httpPost(final String url,final String type, final JSONObject params,final boolean isIp, final RequestResult requestResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
                httpPost.addHeader("Cookie","via="+type);
                if (isIp){
                    httpPost.addHeader("Host","portal.cloudgame.example");
                }
                StringEntity s = null;
                if(params.toString() == null){
                    requestResult.error(-1, "params may not be null");
                }else {
                    try {
                        s = new StringEntity(params.toString(), "application/json", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    s.setContentEncoding("UTF-8");
                    s.setContentType("application/json");
                    httpPost.setEntity(s);
                    HttpResponse httpResponse;
                    try {
                        httpResponse = httpClient.execute(httpPost);
                        // Same rule as httpGet: any status other than 200 is treated as a failure.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                            if (requestResult != null) {
                                requestResult.response(strResult);
                            }
                            MyLog.v("QC", "http request success");
                        } else {
                            if (requestResult != null) {
                                requestResult.error(httpResponse.getStatusLine().getStatusCode(), "err statusCode");
                                MyLog.v("QC", "http error---StatusCode=" + httpResponse.getStatusLine().getStatusCode());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyLog.e("QC", e.getMessage() == null ? "" : e.getMessage());
                        MyLog.e("QC", e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage());
                        if (requestResult != null) {
                            requestResult.error(-1, e.getMessage());
                        }
                    } finally {
                        // Runs after the callback returns and releases the connections of this
                        // per-request client.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the stats cached in ACache under Common.STAT. If nothing is cached, error(-2) fires at
     * once on the caller's thread and no request is made.
     */
    public void trackBehavior(String type,Context context, final RequestResult requestResult) {
        JSONObject stat_data = ACache.get(context).getAsJSONObject(Common.STAT);
        if (stat_data != null) {
            httpPost("http://"+"stat.cloudgame.example"+"/0/report_stat",type, stat_data,false, requestResult);
        }else {
            if (requestResult != null)
                requestResult.error(-2, "no stat data");
        }
    }
    /**
     * Same endpoint and the same -2 rule as trackBehavior, but the JSON comes from the caller
     * rather than the cache.
     */
    public void trackBehavior_http(final JSONObject json,String type, final RequestResult requestResult) {
        if (json != null) {
            httpPost("http://"+"stat.cloudgame.example"+"/0/report_stat",type, json,false, requestResult);
        }else {
            if (requestResult != null)
                requestResult.error(-2, "no stat data");
        }
    }
    /**
     * Same endpoint and null rule as trackBehavior_http.
     */
    public void report(JSONObject jsonObject,String type, final RequestResult requestResult) {
        if (jsonObject != null) {
            httpPost("http://"+"stat.cloudgame.example"+"/0/report_stat",type, jsonObject,false, requestResult);
        }else {
            if (requestResult != null)
                requestResult.error(-2, "no stat data");
        }
    }
    /**
     * udtInfo is appended to the query without encoding, so it must already be URL-safe. No
     * callback is given, so the caller never learns the outcome.
     */
    public void reportUdtLog(String udtInfo) {
        String full_url = "http://video.udtlog.example/video_data.php?data=" + udtInfo;
        httpsGet(full_url, "GARRETIX");
    }

    /**
     * status must already be a complete query string, such as "k=v&k2=v2".
     */
    public void reportStatus(String status){
        String full_url = "http://stat.cloudgame.example/0/stat?" + status;
        httpsGet(full_url,"GARRETIX");
    }

    // request type 0 = POST, 1 = GET
    private void httpsPost(String url, String chanel,JSONObject params, RequestResult requestResult) {
        // type 0 makes HttpTask call HttpsHelper.post; any other value makes it call get.
        HttpsObject object = new HttpsObject();
        object.type = 0;
        object.url = url;
        object.chanel = chanel;
        object.params = params;
        object.requestResult = requestResult;
        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        HttpTask task = new HttpTask();
        task.execute(object);
    }
    private void httpsGet(String url,String chanel) {
        HttpsObject object = new HttpsObject();
        object.type = 1;
        object.url = url;
        object.chanel = chanel;
        object.params = null;
        // The GET path carries no callback, so any result stays inside HttpsHelper.
        object.requestResult = null;
        HttpTask task = new HttpTask();
        task.execute(object);
    }

    /**
     * Raw AsyncTask with no onPostExecute; whatever the request produces is delivered by
     * HttpsHelper from the worker thread, not by this task.
     */
    private class HttpTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Each call executes the task with exactly one HttpsObject, so only params[0] is read.
            HttpsObject object = (HttpsObject) params[0];
            if (object.type == 0) {
                HttpsHelper.post(object.url, object.params, object.chanel, object.requestResult);
            } else {
                HttpsHelper.get(object.url, object.chanel);
            }
            return null;
        }
    }
}
