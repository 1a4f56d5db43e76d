/*
 * Serves Picasso's image downloads through an OkHttp client with a disk cache, turning Picasso's
 * network policy flags into HTTP cache control. The convenience constructors chain from a context
 * to a cache directory, then to a size, then to a client, and shutdown closes that client's cache.
 */
package com.garretix.cphone.api;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

/**
 * A {@link Downloader} which uses OkHttp to download images.
 */
public final class PicassoDownloader implements Downloader {
    private static OkHttpClient createClient(File cacheDir, long maxSize) {
        return new OkHttpClient.Builder().cache(new Cache(cacheDir, maxSize)).build();
    }

    /**
     * Sizes the cache at 2% of the volume, clamped between 5 MB and 50 MB. A 16 GB volume gives
     * about 328 MB, cut to 50 MB, and a 200 MB volume gives 4 MB, raised to 5 MB. If StatFs
     * rejects the path, the 5 MB default stands.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = 5 * 1024 * 1024; // Default to 5MB
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The cast makes the product long, so large volumes do not overflow int.
            long totalBytes = statFs.getBlockCount() * (long) statFs.getBlockSize();
            size = totalBytes / 50; // 2% Of total.
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
    }

    private static File createCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    private final Call.Factory okHttpClient;
    private final Cache cache;

    public PicassoDownloader(Context context) {
        this(createCacheDir(context));
    }

    public PicassoDownloader(File cacheDir) {
        this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    public PicassoDownloader(File cacheDir, long maxSize) {
        this(createClient(cacheDir, maxSize));
    }

    public PicassoDownloader(OkHttpClient client) {
        this.okHttpClient = client;
        // cache() is null when the client has no cache, and shutdown then does nothing.
        this.cache = client.cache();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sends no cache directive and leaves OkHttp's normal caching. Offline-only
        // forces the cache; otherwise cache reads and writes are switched off as the flags
        // require.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();

                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }

                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = okHttpClient.newCall(builder.build()).execute();
        int responseCode = response.code();
        // Any status of 300 or more closes the body and throws, so only statuses below 300 reach
        // Picasso.
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        // The body stream is handed over still open, and contentLength is -1 when the server sends
        // no length.
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
