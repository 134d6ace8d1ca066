// Stand-in for Firebase's component description, as ComponentRuntime reads it: the interfaces it
// provides, its dependencies, its factory and when it is created.
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Component<T> {
    // Created on first request.
    public static final int LAZY = 0;
    // Created by ComponentRuntime.initializeEagerComponents in every app.
    public static final int ALWAYS_EAGER = 1;
    // Created by ComponentRuntime.initializeEagerComponents in the default app only.
    public static final int EAGER_IN_DEFAULT_APP = 2;

    private final Set<Class<? super T>> interfaces;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final int instantiation;

    /**
     * Nothing is checked here, while the real builder rejects a missing factory, null interfaces
     * and a component that depends on an interface it provides.
     */
    @SafeVarargs
    public Component(ComponentFactory<T> factory, int instantiation, Set<Dependency> dependencies, Class<? super T>... interfaces) {
        this.factory = factory;
        this.instantiation = instantiation;
        this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
        this.interfaces = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(interfaces)));
    }

    // A component that hands out an instance that already exists.
    @SafeVarargs
    public static <T> Component<T> of(final T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Class<? super T>[] all = Arrays.copyOf(additionalInterfaces, additionalInterfaces.length + 1);
        System.arraycopy(all, 0, all, 1, additionalInterfaces.length);
        all[0] = anInterface;
        return new Component<>(container -> instance, LAZY, Collections.<Dependency>emptySet(), all);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return interfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isAlwaysEager() {
        return instantiation == ALWAYS_EAGER;
    }

    public boolean isEagerInDefaultApp() {
        return instantiation == EAGER_IN_DEFAULT_APP;
    }

    @Override
    public String toString() {
        return "Component" + interfaces + " dependencies " + dependencies;
    }
}
