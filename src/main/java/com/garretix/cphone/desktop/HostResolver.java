package com.garretix.cphone.desktop;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.config.AppPrefs;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostResolver
{
    private static String httpPrefix = "http://";

    public static String resolveUrl(String url) {
        String hostUrl = url.trim().toLowerCase();
        String path = "";
        // The search starts at offset 14, past the scheme and the start of the host. The slash
        // found there ends the lookup key, which keeps that slash, while the path starts at it.
        int pos = hostUrl.indexOf("/", httpPrefix.length() + 7);
        if (pos > 0) {
            hostUrl = hostUrl.substring(0, pos + 1);
            if (pos < url.length()) {
                path = url.substring(pos, url.length());
            }
        }

        String addr = AppPrefs.getInstance().getString(hostUrl);
        if (!TextUtils.isEmpty(addr)) {
            return httpPrefix + addr + path;
        }

        return url;
    }

    public static void resolveHosts() {
        // A failure to start the task is swallowed, and any addresses already cached stay in
        // place.
        try {
            new HostResolveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // ignored
        }
    }

    public static String extractHost(String url) {
        String hostUrl = url.trim().toLowerCase();
        if (hostUrl.startsWith(httpPrefix)) {
            hostUrl = hostUrl.substring(httpPrefix.length(), hostUrl.length());
        }

        int pos = hostUrl.indexOf("/");
        if (pos > 0) {
            hostUrl = hostUrl.substring(0, pos);
        }
        return hostUrl;
    }

    private static String resolveHostAddress(String host) {
        // An unresolvable name gives an empty string, which onPostExecute treats as nothing to
        // store.
        String addr = "";
        try {
            InetAddress address = InetAddress.getByName(host);
            addr = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return addr;
    }

    private static class HostResolveTask extends AsyncTask<Void, Void, Void> {
        String domainIp = "";
        String otherIp = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                domainIp = resolveHostAddress(extractHost(ApiUrls.baseUrl));
            } catch (Exception e) {
                // Any other failure sets null, which also leaves the stored preference untouched.
                domainIp = null;
            }
            try {
                otherIp = resolveHostAddress(extractHost(ApiUrls.getYsjUrl()));
            } catch (Exception e) {
                otherIp = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!TextUtils.isEmpty(domainIp)) {
                AppPrefs.getInstance().setPreference(ApiUrls.baseUrl, domainIp);
            }
            if (!TextUtils.isEmpty(otherIp)) {
                AppPrefs.getInstance().setPreference(ApiUrls.getYsjUrl(), otherIp);
            }
        }
    }
}
