package com.google.firebase.w;

public final class f_2 {

  /** Returns {@code kotlin.KotlinVersion.CURRENT} as a string, or null if that class is not available. */
  public static String a() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
