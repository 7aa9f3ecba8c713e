package com.ralvotor.app.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Singleton that owns one request queue; the context from the first getInstance call is the one
 * kept.
 */
public class RequestQueueHelper {
    private static Context appContext;
    private RequestQueue queue;

    private static RequestQueueHelper instance;


    private RequestQueueHelper(Context context) {
        appContext = context;
        queue = getRequestQueue();
    }

    /**
     * Synchronized so that two threads cannot create two instances. Context arguments on later
     * calls are ignored.
     */
    public static synchronized RequestQueueHelper getInstance(Context context) {
        if (instance == null) instance = new RequestQueueHelper(context);
        return instance;
    }

    public <T> void addToQueue(Request<T> req, String tag) {
        // A null or empty tag is replaced by a fixed default string.
        req.setTag(TextUtils.isEmpty(tag) ? "com.ralvotor.app.core.CustomVolleyRequestQueue" : tag);
        getRequestQueue().add(req);
    }

    // Reads a cached response body for the given key from the request queue's cache
    public String getCachedResponse(String key,Context app_context,int offlineDays) {
        try {
            RequestQueueHelper queue = RequestQueueHelper.getInstance(app_context);
            // Volley keys a GET (method 0) by the bare URL and other methods by method, a dash,
            // then the URL. Returns null when nothing is cached or any read fails, including an
            // OutOfMemoryError.
            Cache.Entry cacheEntry = queue.getRequestQueue().getCache().get(offlineDays == 0 ? key : offlineDays + "-" + key);
            if (cacheEntry != null) {
                String cacheItem = new String(cacheEntry.data, "UTF-8");
                return cacheItem;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError error){
            error.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built on first use and reused afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (queue == null) {
            // 50*1024*1024 = 52,428,800 bytes, placed under the app cache directory.
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 50*1024*1024);
            BasicNetwork bnetwork = new BasicNetwork(new HurlStack());
            queue = new RequestQueue(cache, bnetwork);
            queue.start();

        }
        return queue;
    }
}
