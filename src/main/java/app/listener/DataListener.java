/*
 * Six-hook callback carrying JSON data and updates, ApiRequest items, and pending and done
 * notices.
 */
package app.listener;

import com.ralvotor.app.core.ApiRequest;

import org.json.JSONObject;

public interface DataListener {
    void onData(JSONObject jsonObject);
    void onItem(ApiRequest cartItem);
    void onPending();
    void onUpdate(JSONObject jsonObject);
    void onNewItem(ApiRequest apiRequest);
    void onDone();
}
