package com.belnolia.useractivity.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image at a URL, read from the WebImageCache under cachePath when there, otherwise downloaded
 * and put into it. name is the cache's md5 check text; null or empty skips the check.
 */
public class WebImage implements SmartImage {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    private String url;
    private String name;
    private String cachePath;

    public WebImage(String url, String name, String cachePath) {
        this.url = url;
        this.name = name;
        this.cachePath = cachePath;
    }

    public Bitmap getBitmap(Context context) {
        WebImageCache cache = new WebImageCache(context, cachePath, name);
        Bitmap bitmap = cache.get(url);
        if (bitmap == null) {
            bitmap = download();
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns null on any network or decode failure.
     */
    private Bitmap download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
