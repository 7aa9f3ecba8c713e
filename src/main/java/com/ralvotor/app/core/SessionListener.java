/*
 * Home load outcome, expired session and bouquet check reply, delivered by HomePresenter.
 */
package com.ralvotor.app.core;

import org.json.JSONObject;

public interface SessionListener {
    public void onHomeLoaded(Boolean success);
    public void onSessionExpired();
    public void onBouquetChecked(JSONObject response);
}
