/*
 * Resolves the IP addresses of the business host and the GarreTix host from UrlConfig on a
 * background thread and caches them in SettingManager, keyed by host URL. check() starts the
 * lookup, and the cache is written in onPostExecute on the main thread. replaceDomainWithIP then
 * rewrites URLs to use a cached IP; before any IP is stored, it returns URLs unchanged.
 */
package com.garretix.cphone.desktop;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.setting.SettingManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostSecure {
    /**
     * The only scheme that is stripped or added; rewritten URLs always start with it.
     */
    private static String Protocol = "http://";

    public static void check() {
        try {
            // Any exception thrown while starting the task is swallowed, so the cache simply keeps
            // its earlier values.
            new CheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    private static class CheckTask extends AsyncTask<Void, Void, Void> {

        String mBusinessIp = "";
        String mGarreTixIp = "";
        @Override
        protected Void doInBackground(Void... params) {
            try{
                // DNS lookups block, which is why they run here. A failure leaves null, or an
                // empty string from requestHostIP, and onPostExecute skips both.
                mBusinessIp = requestHostIP(getHostDomain(UrlConfig.CurrentBusinessHost));
            }catch (Exception e){
                mBusinessIp = null;
            }

            try{
                mGarreTixIp = requestHostIP(getHostDomain(UrlConfig.CurrentGarreTixHost));
            }catch (Exception e){
                mGarreTixIp = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only non-empty results overwrite the cache, so a failed lookup keeps the last good
            // IP.
            if(!TextUtils.isEmpty(mBusinessIp)){
                SettingManager.getInstance().setHostIp(UrlConfig.CurrentBusinessHost, mBusinessIp);
            }

            if(!TextUtils.isEmpty(mGarreTixIp)){
                SettingManager.getInstance().setHostIp(UrlConfig.CurrentGarreTixHost, mGarreTixIp);
            }
        }
    }

    // replaces the host part of the url with its cached ip, if one is known;
    // otherwise the url is returned unchanged
    public static String replaceDomainWithIP(String url) {
        String host = url.trim().toLowerCase();
        String resLocal = "";

        int pos = host.indexOf("/", Protocol.length() + 7);
        if (pos > 0) {
            host = host.substring(0, pos + 1);
            if (pos < url.length()) {
                resLocal = url.substring(pos, url.length());
            }
        }

        // A hit needs a stored key in exactly this form, including the trailing slash.
        String ip = SettingManager.getInstance().getHostIp(host);
        return !TextUtils.isEmpty(ip) ? (Protocol + ip + resLocal) : url;
    }


    public static String getHostDomain(String url) {
        url = url.trim().toLowerCase();
        if (url.startsWith(Protocol)) {
            url = url.substring(Protocol.length(), url.length());
        }
        int pos = url.indexOf("/");
        if (pos > 0) {
            url = url.substring(0, pos);
        }

        return url;
    }

    /**
     * Returns the address InetAddress.getByName resolves for the domain, or an empty string when
     * the host is unknown.
     */
    private static String requestHostIP(String domain) {
        String ip = "";
        try {
            InetAddress inetAddress = InetAddress.getByName(domain);
            ip = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ip;
    }
}
