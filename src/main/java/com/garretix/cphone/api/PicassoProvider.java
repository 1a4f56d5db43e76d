/*
 * Lazily builds one Picasso instance from the application context, using PicassoDownloader for
 * network loads and printing the trace of every failed image load; later calls return that same
 * instance.
 */
package com.garretix.cphone.api;

import android.content.Context;
import android.net.Uri;

import com.garretix.cphone.request.CPhoneManager;
import com.squareup.picasso.Picasso;

public class PicassoProvider {
    private static Picasso picasso = null;
    public static Picasso get() {
        if (picasso == null) {
            Context context = CPhoneManager.getInstance().getAppContext();
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    exception.printStackTrace();
                }
            });
            builder.downloader(new PicassoDownloader(context));
            picasso = builder.build();
        }
        return picasso;
    }
}
