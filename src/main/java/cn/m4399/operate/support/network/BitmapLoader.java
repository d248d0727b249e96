/*
 * Extends Volley's ImageLoader so each image request can carry per-URL headers and a retry count,
 * backed by a static LruCache that every loader shares. A caller builds a Request with load, sets
 * placeholder, error image, headers and processors, and into stores the headers under the URL
 * before the view starts loading. When ImageLoader needs a network request it calls
 * makeImageRequest, which takes those headers out of pendingHeaders and sends them. getInstance
 * gives one shared loader without retries, while with makes a new loader on every call.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads network images into a NetworkImageView through the shared request queue, with an in-memory
 * cache, request headers and processors that change the loaded bitmap.
 */
public class BitmapLoader extends ImageLoader {
    /**
     * Without a sizeOf override the cache counts entries, so it keeps at most 32 bitmaps of any
     * size. Its keys are ImageLoader cache keys, which include the URL and the requested size.
     */
    private static final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);
    private static final ImageCache cache = new ImageCache() {
        @Override
        public Bitmap getBitmap(String url) {
            return bitmaps.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            bitmaps.put(url, bitmap);
        }
    };
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static BitmapLoader instance;

    private final int maxRetries;
    /**
     * Headers wait here between into and makeImageRequest; the first request built for a URL
     * consumes its entry.
     */
    private final Map<String, Map<String, String>> pendingHeaders = new HashMap<>();

    private BitmapLoader(int maxRetries) {
        // The shared request queue is read once, when the loader is constructed.
        super(NetworkInitializer.requestQueue, cache);
        this.maxRetries = maxRetries;
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader(0);
        }
        return instance;
    }

    /**
     * A loader whose requests are retried up to that many times.
     */
    public static BitmapLoader with(int maxRetries) {
        // Each call makes a new loader with its own pendingHeaders map but the same static cache;
        // it is not the getInstance loader.
        return new BitmapLoader(maxRetries);
    }

    public Request load(String url) {
        return new Request(this, url);
    }

    @Override
    protected com.android.volley.Request<Bitmap> makeImageRequest(String url, int maxWidth, int maxHeight,
                                                                ImageView.ScaleType scaleType, final String cacheKey) {
        Map<String, String> pending = pendingHeaders.remove(url);
        // No pending entry means no extra headers; the map is held final so getHeaders can return
        // it.
        final Map<String, String> requestHeaders = pending != null ? pending : Collections.<String, String>emptyMap();
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel, so transparent parts
        // of images are not kept.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The result goes back through ImageLoader by cacheKey, so every view waiting on
                // the same key is served.
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders;
            }
        };
        // Allows maxRetries extra attempts with the default timeout and a backoff multiplier of 1,
        // so every attempt gets the same timeout; the getInstance loader makes one attempt only.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, maxRetries, 1.0F));
        return request;
    }

    /**
     * Changes a loaded image before it is shown.
     */
    public interface BitmapProcessor {
        Drawable process(BitmapDrawable drawable);
    }

    public static class Request {
        private final BitmapLoader loader;
        private final String url;
        private int placeholder;
        private int error;
        private BitmapProcessor[] processors;
        private final Map<String, String> headers = new HashMap<>();

        Request(BitmapLoader loader, String url) {
            this.loader = loader;
            this.url = url;
        }

        public Request header(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Request placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            this.error = resId;
            return this;
        }

        public Request processors(BitmapProcessor[] processors) {
            this.processors = processors;
            return this;
        }

        public void into(NetworkImageView view) {
            view.setDefaultImageResId(placeholder);
            view.setErrorImageResId(error);
            // Empty headers clear any entry left by an earlier into for the same URL, so old
            // headers are not reused.
            if (headers.isEmpty()) {
                loader.pendingHeaders.remove(url);
            } else {
                // A copy is stored, so header calls made after into do not change this load.
                loader.pendingHeaders.put(url, new HashMap<>(headers));
            }
            // The headers are stored before loading starts, so they are in place when the request
            // for this URL is built.
            view.loadImage(url, loader, processors);
        }
    }
}
