/*
 * Four callbacks: settings JSON, a DisplayScale, a boolean toggle outcome and a BannerSize list.
 */
package app.listener;

import com.ralvotor.app.core.BannerSize;
import com.ralvotor.app.core.DisplayScale;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SettingsListener {
    void onSettings(JSONObject jsonObject);
    void onProfile(DisplayScale displayScale);
    void onToggle(boolean success);
    void onEntries(ArrayList<BannerSize> bannerSizes);
}
