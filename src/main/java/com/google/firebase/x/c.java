package com.google.firebase.x;

import androidx.tracing.Trace;

/**
 * The project's own trace helper for b, written from b's calls (the served firebase-common has no
 * tracing class): b(name) opens a named trace section, a() closes the one opened last.
 */
public final class c {
  private c() {}

  /** Opens a trace section with the given name. */
  public static void b(String name) {
    Trace.beginSection(name);
  }

  /** Closes the trace section opened last on this thread. */
  public static void a() {
    Trace.endSection();
  }
}
