/*
 * Single callback receiving one JSONObject.
 */
package app.listener;

import org.json.JSONObject;

public interface JsonListener {
    void onJson(JSONObject jsonObject);
}
