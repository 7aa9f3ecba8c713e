package com.google.firebase.w;

public final class f_2 {

  /** Returns {@code j.g_2.u} as a string, or null if that class is not available. */
  public static String a() {
    try {
      return j.g_2.u.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
