package com.google.firebase.w;

/**
 * The project's own library-version value for h_2, written from h_2's calls (the served
 * firebase-common keeps its class package-private): a library name paired with its version,
 * published into the component set.
 */
public final class g_2 {
  private final String libraryName;
  private final String version;

  private g_2(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  /** Pairs libraryName with version. */
  public static g_2 a(String libraryName, String version) {
    return new g_2(libraryName, version);
  }
}
