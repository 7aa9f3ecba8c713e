package com.google.firebase.x;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps every named component so that its factory runs between
 * {@code FirebaseTrace.pushTrace(name)} and {@code FirebaseTrace.popTrace()}.
 */
public class ComponentMonitor implements ComponentRegistrarProcessor {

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
                    // pushTrace is inside the try, so popTrace still runs if pushTrace or the
                    // factory throws, keeping the pair balanced.
                    FirebaseTrace.pushTrace(name);
                    return original.getFactory().create(container);
                  } finally {
                    FirebaseTrace.popTrace();
                  }
                });
      }
      // Output keeps the input order, with exactly one entry per input component.
      components.add(component);
    }
    return components;
  }
}
