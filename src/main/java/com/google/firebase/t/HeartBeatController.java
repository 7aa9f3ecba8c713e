package com.google.firebase.t;

import com.google.android.gms.tasks.Task;

/**
 * Provides a list of heartbeats in header format
 */
public interface HeartBeatController {
  /**
   * Returns the stored heartbeat information in base 64 encoded format
   */
  Task<String> getHeartBeatsHeader();
}
