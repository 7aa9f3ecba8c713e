package com.google.firebase.t;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.heartbeatinfo.HeartBeatResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The project's own heartbeat storage for DefaultHeartBeatController, written from its calls
 * (the served firebase-common keeps its storage class package-private). Heartbeats are kept per user agent as
 * a set of UTC days (yyyy-MM-dd) in SharedPreferences named per persistence key; the time of the
 * last global heartbeat is kept next to them.
 */
class HeartBeatInfoStorage {
  private static final String PREFS = "FirebaseHeartBeat";
  private static final String AGENT_PREFIX = "agent:";
  private static final String LAST_GLOBAL = "last-global";
  /** Most days kept over all agents; the oldest are dropped first. */
  private static final int MAX_DAYS = 30;

  private final SharedPreferences prefs;

  HeartBeatInfoStorage(Context context, String persistenceKey) {
    prefs = context.getSharedPreferences(PREFS + persistenceKey, Context.MODE_PRIVATE);
  }

  /** Every stored heartbeat: one entry per user agent with its days in ascending order. */
  List<HeartBeatResult> getAllHeartBeats() {
    List<HeartBeatResult> results = new ArrayList<>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      if (!entry.getKey().startsWith(AGENT_PREFIX) || !(entry.getValue() instanceof Set)) {
        continue;
      }
      List<String> days = new ArrayList<>();
      for (Object day : (Set<?>) entry.getValue()) {
        days.add(String.valueOf(day));
      }
      if (days.isEmpty()) {
        continue;
      }
      Collections.sort(days);
      results.add(HeartBeatResult.create(entry.getKey().substring(AGENT_PREFIX.length()), days));
    }
    return results;
  }

  /** Removes every stored heartbeat; the last global heartbeat time stays. */
  void deleteAllHeartBeats() {
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : prefs.getAll().keySet()) {
      if (key.startsWith(AGENT_PREFIX)) {
        editor.remove(key);
      }
    }
    editor.apply();
  }

  /**
   * True when no global heartbeat was recorded on the same UTC day as millis; the time is then
   * recorded as the last global heartbeat.
   */
  boolean shouldSendGlobalHeartBeat(long millis) {
    long last = prefs.getLong(LAST_GLOBAL, -1L);
    if (last != -1L && utcDay(last).equals(utcDay(millis))) {
      return false;
    }
    prefs.edit().putLong(LAST_GLOBAL, millis).apply();
    return true;
  }

  /** Drops the oldest stored days until at most MAX_DAYS remain over all agents. */
  void postHeartBeatCleanUp() {
    Map<String, ?> all = prefs.getAll();
    List<String[]> entries = new ArrayList<>();
    for (Map.Entry<String, ?> entry : all.entrySet()) {
      if (entry.getKey().startsWith(AGENT_PREFIX) && entry.getValue() instanceof Set) {
        for (Object day : (Set<?>) entry.getValue()) {
          entries.add(new String[] {String.valueOf(day), entry.getKey()});
        }
      }
    }
    if (entries.size() <= MAX_DAYS) {
      return;
    }
    Collections.sort(entries, (x, y) -> x[0].compareTo(y[0]));
    SharedPreferences.Editor editor = prefs.edit();
    Map<String, Set<String>> kept = new HashMap<>();
    for (int n = entries.size() - MAX_DAYS; n < entries.size(); n++) {
      String[] e = entries.get(n);
      if (!kept.containsKey(e[1])) {
        kept.put(e[1], new HashSet<String>());
      }
      kept.get(e[1]).add(e[0]);
    }
    for (Map.Entry<String, ?> entry : all.entrySet()) {
      if (entry.getKey().startsWith(AGENT_PREFIX) && !kept.containsKey(entry.getKey())) {
        editor.remove(entry.getKey());
      }
    }
    for (Map.Entry<String, Set<String>> entry : kept.entrySet()) {
      editor.putStringSet(entry.getKey(), entry.getValue());
    }
    editor.apply();
  }

  /** Records the UTC day of millis for the given user agent (once per day and agent). */
  void storeHeartBeat(long millis, String userAgent) {
    String key = AGENT_PREFIX + userAgent;
    Set<String> days = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    if (days.add(utcDay(millis))) {
      prefs.edit().putStringSet(key, days).apply();
    }
  }

  private static String utcDay(long millis) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }
}
