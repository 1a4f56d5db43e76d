package com.garretix.cphone.api;

import a.ab;
import a.ac;
import a.c;
import a.d;
import a.e;
import a.w;
import a.z;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.q;

import java.io.File;
import java.io.IOException;

/**
 * A {@link Downloader} which uses OkHttp to download images.
 */
public final class PicassoDownloader implements Downloader {
    private static w createClient(File cacheDir, long maxSize) {
        return new w.a().a(new c(cacheDir, maxSize)).a();
    }

    /**
     * The cache is 2% of the volume, clamped to 5–50 MB. For example, 1,000 MB gives 20 MB, while
     * 100 MB gives 2 MB, which is raised to 5 MB. If StatFs rejects the path, the size is 5 MB.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = 5 * 1024 * 1024; // Default to 5MB
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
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

    private final e.a okHttpClient;
    private final c cache;

    public PicassoDownloader(Context context) {
        this(createCacheDir(context));
    }

    public PicassoDownloader(File cacheDir) {
        this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    public PicassoDownloader(File cacheDir, long maxSize) {
        this(createClient(cacheDir, maxSize));
    }

    public PicassoDownloader(w client) {
        this.okHttpClient = client;
        this.cache = client.h();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        // A policy of 0 sends the request with no cache control set.
        d cacheControl = null;
        if (networkPolicy != 0) {
            if (q.c(networkPolicy)) {
                cacheControl = d.b;
            } else {
                d.a builder = new d.a();

                if (!q.a(networkPolicy)) {
                    builder.a();
                }
                if (!q.b(networkPolicy)) {
                    builder.b();
                }

                cacheControl = builder.d();
            }
        }

        z.a builder = new z.a().a(uri.toString());
        if (cacheControl != null) {
            builder.a(cacheControl);
        }

        ab response = okHttpClient.a(builder.b()).b();
        int responseCode = response.c();
        // Any code of 300 or above closes the body before throwing, so the response's resources
        // are released. Callers get the code and message in the exception.
        if (responseCode >= 300) {
            response.h().close();
            throw new Downloader.ResponseException(responseCode + " " + response.e(), networkPolicy, responseCode);
        }

        boolean fromCache = response.k() != null;

        ac responseBody = response.h();
        return new Downloader.Response(responseBody.d(), fromCache, responseBody.b());
    }

    @Override
    public void shutdown() {
        // Close errors are ignored, so shutdown never throws.
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
