/*
 * Fetches the ad config through the shared Retrofit client and hands it to AdConfigRegistry and to
 * AppConfig's section parser. A successful response with a true status is also cached as JSON in
 * shared preferences. An unsuccessful response or a network failure restores the last cached copy
 * instead. loadConfig is the only public entry point.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvotor.app.core.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.model.ConfigResponses;
import app.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteConfigLoader {
  // The config is always cached under the "config" key; the tag is not used.
  private static void fetchConfig(Context context, String tag) {
    ApiClient.INSTANCE.getApiInterface().getConfig().enqueue(new Callback<ConfigResponses>() {
      @Override
      public void onResponse(Call<ConfigResponses> call, Response<ConfigResponses> response) {
        // body() is read only after it is known non-null, and a false status counts as a failure
        // that falls back to the cache.
        if (response.isSuccessful() && response.body() != null && response.body().getStatus()) {
          AdConfigRegistry.getInstance(context).setConfigs(response.body().getData());
          applySections(response.body());
          storeValue(context, "config", new Gson().toJson(response.body()));
        } else {
          // With nothing cached the read yields an empty string, which Gson parses to null, so the
          // registry and sections keep their current values.
          ConfigResponses configResponses = new Gson().fromJson(readPreference(context, "config"), ConfigResponses.class);
          if (configResponses != null) {
            AdConfigRegistry.getInstance(context).setConfigs(configResponses.getData());
            applySections(configResponses);
          }
        }
      }

      @Override
      public void onFailure(Call<ConfigResponses> call, Throwable t) {
        ConfigResponses configResponses = new Gson().fromJson(readPreference(context, "config"), ConfigResponses.class);
        if (configResponses != null) {
          AdConfigRegistry.getInstance(context).setConfigs(configResponses.getData());
          applySections(configResponses);
        }
        t.printStackTrace();
      }
    });

  }

  // The per-screen ad slots go to AppConfig, where the screens read them.
  private static void applySections(ConfigResponses config) {
    if (config.getSections() == null) return;
    try {
      // Sections are re-serialised with toString and reparsed as a JSONObject; a parse error is
      // printed and the sections are skipped.
      AppConfig.getInstance().parseSections(new JSONObject(config.getSections().toString()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void loadConfig(Activity context, String tag) {
    fetchConfig(context, tag);
  }

  private static String readPreference(Context context, String key) {
    return context.getSharedPreferences("", Context.MODE_PRIVATE).getString(key, "");
  }

  private static void writePreference(Context context, String key, String value) {
    SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    // apply queues the disk write without blocking the network callback.
    editor.apply();
  }

  static void storeValue(Context context, String key, String value){
    writePreference(context, key, value);
  }
}
