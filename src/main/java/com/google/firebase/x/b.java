package com.google.firebase.x;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.n_2;
import com.google.firebase.components.r;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps every named component so that its factory runs between {@code c.b(name)} and
 * {@code c.a()}.
 */
public class b implements r {

  @Override
  public List<n_2<?>> a(ComponentRegistrar registrar) {
    List<n_2<?>> components = new ArrayList<>();
    for (n_2<?> component : registrar.getComponents()) {
      final String name = component.e();

      // Components without a name are left as they are.
      if (name != null) {
        // Kept in a separate final variable because component is reassigned and the lambda needs
        // the unwrapped factory.
        final n_2<?> original = component;
        component =
            original.p(
                container -> {
                  try {
                    // c.b is inside the try, so c.a still runs if c.b or the factory throws,
                    // keeping the pair balanced.
                    c.b(name);
                    return original.d().a(container);
                  } finally {
                    c.a();
                  }
                });
      }
      // Output keeps the input order, with exactly one entry per input component.
      components.add(component);
    }
    return components;
  }
}
