package com.google.firebase.w;

/**
 * The project's own library-version value for LibraryVersionComponent, written from its calls
 * (the served firebase-common keeps its class package-private): a library name paired with its version,
 * published into the component set.
 */
public final class LibraryVersion {
  private final String libraryName;
  private final String version;

  private LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  /** Pairs libraryName with version. */
  public static LibraryVersion create(String libraryName, String version) {
    return new LibraryVersion(libraryName, version);
  }
}
