/*
 * Keeps the ad mediation listings from the remote config and an index from each listing's original
 * unit id to its list position, so ad views can find their fallback chain. getInstance lazily
 * builds one shared instance and ignores its context. setConfigs must run before any lookup finds
 * anything.
 */
package app.ads;

import android.content.Context;

import app.config.model.AdsMediationListing;

import java.util.ArrayList;
import java.util.HashMap;

public class AdConfigRegistry {
  private ArrayList<AdsMediationListing> configs = new ArrayList<>();

  private static AdConfigRegistry instance;

  private HashMap<String, Integer> unitIndexMap = new HashMap<>();

  public static AdConfigRegistry getInstance(Context context) {
    if(instance == null)
      instance = new AdConfigRegistry();

    return instance;
  }

  public ArrayList<AdsMediationListing> getConfigs() {
    return configs;
  }

  public HashMap<String, Integer> getUnitIndexMap() {
    return unitIndexMap;
  }

  public void setConfigs(ArrayList<AdsMediationListing> configs) {
    this.configs = configs;
    HashMap<String, Integer> config = new HashMap<>();
    for (int i = 0; i < configs.size(); i++) {
      // When two listings share an original id, the map keeps the later index.
      config.put(configs.get(i).getOriginalId(), i);
    }
    setUnitIndexMap(config);
  }

  public void setUnitIndexMap(HashMap<String, Integer> unitIndexMap) {
    this.unitIndexMap = unitIndexMap;
  }
}
