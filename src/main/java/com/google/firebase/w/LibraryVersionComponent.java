package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  /** Interface which extracts a string from a value. */
  public interface VersionExtractor<T> {
    String extract(T input);
  }

  /**
   * Creates a component with known values.
   *
   * @return a {@link Component component} for {@link LibraryVersion}.
   */
  public static Component<?> create(String libraryName, String version) {
    // The value is fixed when the component is created.
    return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  /**
   * Creates a {@link Component component} whose second value is extracted from the {@link Context}.
   *
   * @return a {@link Component component} for {@link LibraryVersion}.
   */
  public static Component<?> fromContext(
      String libraryName, VersionExtractor<Context> extractor) {
    Component.Builder<LibraryVersion> builder =
        Component.intoSetBuilder(LibraryVersion.class);
    // Context must be declared as a dependency so the factory can fetch it from the container.
    builder.add(Dependency.required(Context.class));
    builder.factory(container -> {
          Context context = container.get(Context.class);
          // The extractor runs inside the factory, when the container builds the value, not when
          // fromContext() is called.
          return LibraryVersion.create(libraryName, extractor.extract(context));
        });
    return builder.build();
  }
}
