package com.google.firebase.w;

public final class KotlinDetector {

  /** Returns {@code kotlin.KotlinVersion.CURRENT} as a string, or null if that class is not available. */
  public static String detectVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
