/*
 * Single callback receiving one JSONObject.
 */
package app.listener;

import org.json.JSONObject;

public interface ObjectListener {
    void onObject(JSONObject jsonObject);
}
