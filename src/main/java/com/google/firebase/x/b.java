package com.google.firebase.x;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps every named component so that its factory runs between {@code c.b(name)} and
 * {@code c.a()}.
 */
public class b implements ComponentRegistrarProcessor {

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      final String name = component.getName();

      // Components without a name are left as they are.
      if (name != null) {
        // Kept in a separate final variable because component is reassigned and the lambda needs
        // the unwrapped factory.
        @SuppressWarnings("unchecked") final Component<Object> original = (Component<Object>) component;
        component =
            original.withFactory(
                container -> {
                  try {
                    // c.b is inside the try, so c.a still runs if c.b or the factory throws,
                    // keeping the pair balanced.
                    c.b(name);
                    return original.getFactory().create(container);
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
