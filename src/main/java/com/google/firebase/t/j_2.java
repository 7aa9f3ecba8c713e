package com.google.firebase.t;

/**
 * Provides a list of heartbeats in header format
 */
public interface j_2 {
  /**
   * Returns the stored heartbeat information in base 64 encoded format
   */
  f.d.a.c.g.i_2<String> a();
}
