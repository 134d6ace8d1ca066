// Stand-in for Firebase's component sorter, as l.java calls it: puts every component after the
// components that provide its dependencies, keeping the given order where no dependency decides.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class m {
    private m() {
    }

    static List<a_2<?>> a(List<a_2<?>> components) {
        List<a_2<?>> sorted = new ArrayList<>(components.size());
        // false while a component's dependencies are being placed, true once it is placed.
        Map<a_2<?>, Boolean> state = new IdentityHashMap<>();
        for (a_2<?> component : components) {
            a(component, components, state, sorted);
        }
        return sorted;
    }

    private static void a(a_2<?> component, List<a_2<?>> components, Map<a_2<?>, Boolean> state, List<a_2<?>> sorted) {
        Boolean placed = state.get(component);
        if (placed != null) {
            if (!placed) {
                throw new i("Dependency cycle through component " + component);
            }
            return;
        }
        state.put(component, false);
        for (f dependency : component.b()) {
            // A dependency nobody provides is left to l, which fails on it when it is required.
            for (a_2<?> provider : components) {
                if (provider.a().contains(dependency.a())) {
                    a(provider, components, state, sorted);
                }
            }
        }
        state.put(component, true);
        sorted.add(component);
    }
}
