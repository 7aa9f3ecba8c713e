package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h_2 {

  /** Interface which extracts a string from a value. */
  public interface a<T> {
    String a(T input);
  }

  /**
   * Creates a component with known values.
   *
   * @return a {@link Component component} for {@link g_2}.
   */
  public static Component<?> a(String libraryName, String version) {
    // The value is fixed when the component is created.
    return Component.intoSet(g_2.a(libraryName, version), g_2.class);
  }

  /**
   * Creates a {@link Component component} whose second value is extracted from the {@link Context}.
   *
   * @return a {@link Component component} for {@link g_2}.
   */
  public static Component<?> b(
      String libraryName, a<Context> extractor) {
    Component.Builder<g_2> builder =
        Component.intoSetBuilder(g_2.class);
    // Context must be declared as a dependency so the factory can fetch it from the container.
    builder.add(Dependency.required(Context.class));
    builder.factory(container -> {
          Context context = container.get(Context.class);
          // The extractor runs inside the factory, when the container builds the value, not when
          // b() is called.
          return g_2.a(libraryName, extractor.a(context));
        });
    return builder.build();
  }
}
