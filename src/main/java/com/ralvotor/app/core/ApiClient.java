/*
 * Sends JSON API calls through a shared Volley queue from RequestQueueHelper and reports each
 * outcome to one ResponseCallback, passing the caller's tag back so one callback can serve several
 * requests. The two GET methods swap the fixed API prefix for ApiUrls.getBaseUrl and send the
 * stored session key and the viewer user agent as headers. requestWithCache differs in that it can
 * answer from a stored copy when the device is offline. postRequest swaps the prefix for
 * ApiUrls.getDefaultUrl and hands its key-value map to AuthJsonRequest. Every response listener
 * checks the body for error codes and may broadcast an intent before delivering it, and every
 * error listener shares the RwHelper.enabled latch.
 */
package com.ralvotor.app.core;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.viewerlib.utility.ViewerConfig;

import app.account.ApiUrls;
import app.account.RwHelper;

public class ApiClient {

	/**
	 * Receives every onResponse and onError for requests built by this instance, so one callback
	 * sees all the tags this instance was used with.
	 */
	private ResponseCallback callbacks;
	private Context context;
	public ApiClient(Context context, ResponseCallback callbacks) {
		this.callbacks=callbacks;
		this.context=context;
		// The callback's onCancelled runs once here, synchronously in the constructor, before any
		// request is made.
		callbacks.onCancelled();
	}
	
	public void requestWithSession(String url,Boolean shouldCache, final String callBackTag) {
		
		// Every occurrence of the fixed prefix is replaced, and a URL without it is sent
		// unchanged. For example, the prefix followed by "v1/list" becomes getBaseUrl(context)
		// followed by "v1/list".
		url=url.replace("https://api.publisher.example/", ApiUrls.getBaseUrl(context));
		final String url2=url;
		Request<JSONObject> jRequest=null;
		// Method 0 is Volley's GET; the null body means no JSON payload is sent.
		jRequest = new JsonObjectRequest(0, url2, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null)
                        {
                            try {
                                // A body whose status is missing or false counts as a failure, and
                                // only then is the error object checked. The body is still passed
                                // to onResponse below, whatever the code.
                                if (!response.has("status") || !response.getBoolean("status")) {
                                    if (response.has("error")) {
                                        JSONObject eobj = response.getJSONObject("error");
                                        // 1200: API deprecated, 1000: server down
                                        if (eobj.has("code")) {
                                            // Codes other than 1200 and 1000 send no broadcast but
                                            // still reach onResponse.
                                            if (eobj.getInt("code") == 1200) {
                                                Intent intent = new Intent();
                                                intent.setAction("android.RWApiDeprecatedReceiver");
                                                context.sendBroadcast(intent);
                                            } else if (eobj.getInt("code") == 1000) {
                                                Intent intent = new Intent();
                                                intent.setAction("android.RWServerDownReceiver");
                                                context.sendBroadcast(intent);
                                            }

                                        }
                                    }

                                }
                            } catch (Exception e)
                            {
                                // A malformed status or error field is only logged, and delivery
                                // of the response continues.
                                e.printStackTrace();
                            }

                        }

                        // Runs for every successful HTTP reply, including a null body and bodies
                        // reporting failure, so the callback must check status itself.
                        callbacks.onResponse(response, callBackTag);



                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // RwHelper.enabled works as a one-shot latch: only the first error while
                        // it is true sends the API-deprecated broadcast, and this class never sets
                        // it back to true. onError is still delivered for every error.
                        if (RwHelper.enabled) {
                            RwHelper.enabled=false;
                            Intent intent = new Intent();
                            intent.setAction("android.RWApiDeprecatedReceiver");
                            context.sendBroadcast(intent);
                        }
                    	// Runs whether or not the latch fired, after the broadcast has been sent.
                    	callbacks.onError(error, callBackTag);

                    }

                }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            // When LoginPrefs returns null, the request goes out with only the
                            // User-Agent header.
                            String sessionkey = LoginPrefs.getUserData(context);
                            if (sessionkey!=null) {
                            headers.put("session-key", sessionkey);
                            }

                            headers.put("User-Agent", ViewerConfig.userAgent);



                            return headers;
                        }


                    };


		// shouldCache decides whether Volley stores this reply in its own cache. The Boolean is
		// unboxed here, so a null argument throws NullPointerException.
		jRequest.setShouldCache(shouldCache);
		// Tagging with callBackTag lets all requests of that tag be cancelled on the Volley queue.
		jRequest.setTag(callBackTag);
		// The first attempt gets a 20 second timeout and there is one retry. With a backoff
		// multiplier of 1.0, Volley doubles the timeout, so the retry waits up to 40 seconds.
		jRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		RequestQueueHelper.getInstance(context).addToQueue(jRequest,url2);
	}
	
	public void requestWithCache(String url,Boolean shouldCache, final String callBackTag) {
		url=url.replace("https://api.publisher.example/", ApiUrls.getBaseUrl(context));
		final String url2=url;

        Request<JSONObject> jRequest = null;

		// Read first so the offline branch below can answer from it.
		String cachedValue = RequestQueueHelper.getInstance(context).getCachedResponse(url2, context,0);

		// Offline with a cached copy: answer from the cache
		if(!RwHelper.isNetworkAvailable(context) && cachedValue!=null)
		{
			JSONObject json = null;
			try {
				// If the stored text is not valid JSON, the error is logged and onResponse
				// receives null.
				json = new JSONObject(cachedValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Answers synchronously, before this method returns, unlike the network path, whose
			// callback arrives later from Volley.
			callbacks.onResponse(json, callBackTag);
		}
		else {
			// Reached when online, or when offline with nothing stored. Volley's cache entry for
			// this URL is dropped first, so the reply comes from the network rather than from
			// Volley's stored copy. With no network, the request ends in the error listener.
			RequestQueueHelper.getInstance(context.getApplicationContext()).getRequestQueue().getCache().remove(url2);
            jRequest = new JsonObjectRequest(0, url2, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // Unlike requestWithSession, this if has no braces, so only the try is
                            // skipped for a null body and onResponse below still runs.
                            if (response!=null)
                                try {
                                    // Same status and error-code check as requestWithSession, with
                                    // the same broadcasts.
                                    if (!response.has("status") || !response.getBoolean("status")) {
                                        if (response.has("error")) {
                                            JSONObject eobj = response.getJSONObject("error");
                                            if (eobj.has("code")) {
                                                if (eobj.getInt("code") == 1200) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.RWApiDeprecatedReceiver");
                                                    context.sendBroadcast(intent);
                                                } else if (eobj.getInt("code") == 1000) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.RWServerDownReceiver");
                                                    context.sendBroadcast(intent);
                                                }

                                            }
                                        }

                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            callbacks.onResponse(response, callBackTag);



                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shares the RwHelper.enabled latch with the other two request methods, so the
                    // first error from any of them consumes it.
                    if (RwHelper.enabled) {
                            RwHelper.enabled = false;
                        Intent intent = new Intent();
                        intent.setAction("android.RWApiDeprecatedReceiver");
                        context.sendBroadcast(intent);
                    }
                    callbacks.onError(error, callBackTag);

                }

            }

            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    String sessionkey = LoginPrefs.getUserData(context);
                    if (sessionkey != null) {
                        headers.put("session-key", sessionkey);
                    }

                    headers.put("User-Agent", ViewerConfig.userAgent);


                    return headers;
                }


            };

            // Settings match requestWithSession. The cache removal above affects only what is
            // read, and shouldCache still decides whether this reply is stored.
            jRequest.setShouldCache(shouldCache);
            jRequest.setTag(callBackTag);
            jRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestQueueHelper.getInstance(context).addToQueue(jRequest, url2);
        }
		
	}

    public void postRequest(String baseUrl, final String callBackTag,  HashMap<String, String> values){

        // Uses ApiUrls.getDefaultUrl, which takes no context, instead of the context-based base
        // URL used by the GET methods.
        String url = baseUrl.replace("https://api.publisher.example/", ApiUrls.getDefaultUrl());
        Request<JSONObject> jRequest = null;
        // Method 1 is Volley's POST; the values and the context go to AuthJsonRequest.
        jRequest = new AuthJsonRequest(context, 1, url, values, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response!=null)
                    try {
                        if (!response.has("status") || !response.getBoolean("status")) {
                            if (response.has("error")) {
                                JSONObject eobj = response.getJSONObject("error");
                                if (eobj.has("code")) {
                                    if (eobj.getInt("code") == 1200) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.RWApiDeprecatedReceiver");
                                        context.sendBroadcast(intent);
                                    } else if (eobj.getInt("code") == 1000) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.RWServerDownReceiver");
                                        context.sendBroadcast(intent);
                                    }

                                }
                            }

                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                // As in the GET paths, bodies with a failed status are still delivered here after
                // any broadcast.
                callbacks.onResponse(response, callBackTag);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (RwHelper.enabled) {
                    RwHelper.enabled = false;
                    Intent intent = new Intent();
                    intent.setAction("android.RWApiDeprecatedReceiver");
                    context.sendBroadcast(intent);
                }
                callbacks.onError(error, callBackTag);

            }
        });
        // POST replies are never stored in Volley's cache, whatever the caller wants.
        jRequest.setShouldCache(false);
        jRequest.setTag(callBackTag);
        jRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Same 20 second, single-retry policy as the GET methods; a retry sends the POST again.
        RequestQueueHelper.getInstance(context).addToQueue(jRequest,url);
    }
}
