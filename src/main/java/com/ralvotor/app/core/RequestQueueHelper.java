package com.ralvotor.app.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * Singleton that owns one request queue; the context from the first getInstance call is the one
 * kept.
 */
public class RequestQueueHelper {
    private static Context appContext;
    private f.a.b.o_2 queue;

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

    public <T> void addToQueue(f.a.b.n_2<T> req, String tag) {
        // A null or empty tag is replaced by a fixed default string.
        req.U(TextUtils.isEmpty(tag) ? "com.ralvotor.app.core.CustomVolleyRequestQueue" : tag);
        getRequestQueue().a(req);
    }

    // Reads a cached response body for the given key from the request queue's cache
    public String getCachedResponse(String key,Context app_context,int offlineDays) {
        try {
            RequestQueueHelper queue = RequestQueueHelper.getInstance(app_context);
            // The cache key is offlineDays, a colon, then the key: 0 and "abc" give "0:abc".
            // Returns null when nothing is cached or any read fails, including an
            // OutOfMemoryError.
            f.a.b.b.a cacheEntry = queue.getRequestQueue().f().a(offlineDays+ ":" + key);
            if (cacheEntry != null) {
                String cacheItem = new String(cacheEntry.a, "UTF-8");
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
    public f.a.b.o_2 getRequestQueue() {
        if (queue == null) {
            // 50*1024*1024 = 52,428,800 bytes, placed under the app cache directory.
            f.a.b.x.d cache = new f.a.b.x.d(appContext.getCacheDir(), 50*1024*1024);
            f.a.b.x.b bnetwork = new f.a.b.x.b(new f.a.b.x.g_2());
            queue = new f.a.b.o_2(cache, bnetwork);
            queue.j();

        }
        return queue;
    }
}
