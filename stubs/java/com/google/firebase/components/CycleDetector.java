// Stand-in for Firebase's component sorter, as ComponentRuntime calls it: puts every component
// after the components that provide its dependencies, keeping the given order where no dependency
// decides.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class CycleDetector {
    private CycleDetector() {
    }

    static List<Component<?>> sort(List<Component<?>> components) {
        List<Component<?>> sorted = new ArrayList<>(components.size());
        // false while a component's dependencies are being placed, true once it is placed.
        Map<Component<?>, Boolean> state = new IdentityHashMap<>();
        for (Component<?> component : components) {
            place(component, components, state, sorted);
        }
        return sorted;
    }

    private static void place(Component<?> component, List<Component<?>> components, Map<Component<?>, Boolean> state, List<Component<?>> sorted) {
        Boolean placed = state.get(component);
        if (placed != null) {
            if (!placed) {
                // A cycle throws a plain DependencyException here, while Firebase's own sorter
                // throws its subclass DependencyCycleException, which carries the components in
                // the cycle.
                throw new DependencyException("Dependency cycle through component " + component);
            }
            return;
        }
        state.put(component, false);
        for (Dependency dependency : component.getDependencies()) {
            // A dependency nobody provides is left to ComponentRuntime, which fails on it when it
            // is required.
            for (Component<?> provider : components) {
                if (provider.getProvidedInterfaces().contains(dependency.getInterface())) {
                    place(provider, components, state, sorted);
                }
            }
        }
        state.put(component, true);
        sorted.add(component);
    }
}
