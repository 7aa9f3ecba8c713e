package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.n_2;
import com.google.firebase.components.u;

public class h_2 {

  /** Interface which extracts a string from a value. */
  public interface a<T> {
    String a(T input);
  }

  /**
   * Creates a component with known values.
   *
   * @return a {@link n_2 component} for {@link g_2}.
   */
  public static n_2<?> a(String libraryName, String version) {
    // The value is fixed when the component is created.
    return n_2.h(g_2.a(libraryName, version), g_2.class);
  }

  /**
   * Creates a {@link n_2 component} whose second value is extracted from the {@link Context}.
   *
   * @return a {@link n_2 component} for {@link g_2}.
   */
  public static n_2<?> b(
      String libraryName, a<Context> extractor) {
    n_2.b<g_2> builder =
        n_2.i(g_2.class);
    // Context must be declared as a dependency so the factory can fetch it from the container.
    builder.b(u.i(Context.class));
    builder.f(container -> {
          Context context = container.a(Context.class);
          // The extractor runs inside the factory, when the container builds the value, not when
          // b() is called.
          return g_2.a(libraryName, extractor.a(context));
        });
    return builder.d();
  }
}
