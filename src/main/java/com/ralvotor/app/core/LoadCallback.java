/*
 * Receives a loaded config with its source flag, and a validation status.
 */
package com.ralvotor.app.core;

import org.json.JSONObject;

public interface LoadCallback {
    public void onLoaded(JSONObject config, Boolean fromAssets);
    public void onValidated(Boolean status);
}
