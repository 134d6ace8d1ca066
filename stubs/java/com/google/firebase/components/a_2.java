// Stand-in for Firebase's component description, as l.java reads it: the interfaces it provides,
// its dependencies, its factory and when it is created.
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class a_2<T> {
    // Created on first request.
    public static final int LAZY = 0;
    // Created by l.a(boolean) in every app.
    public static final int ALWAYS_EAGER = 1;
    // Created by l.a(boolean) in the default app only.
    public static final int EAGER_IN_DEFAULT_APP = 2;

    private final Set<Class<? super T>> interfaces;
    private final Set<f> dependencies;
    private final d<T> factory;
    private final int instantiation;

    @SafeVarargs
    public a_2(d<T> factory, int instantiation, Set<f> dependencies, Class<? super T>... interfaces) {
        this.factory = factory;
        this.instantiation = instantiation;
        this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
        this.interfaces = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(interfaces)));
    }

    // A component that hands out an instance that already exists.
    @SafeVarargs
    public static <T> a_2<T> a(final T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Class<? super T>[] all = Arrays.copyOf(additionalInterfaces, additionalInterfaces.length + 1);
        System.arraycopy(all, 0, all, 1, additionalInterfaces.length);
        all[0] = anInterface;
        return new a_2<>(container -> instance, LAZY, Collections.<f>emptySet(), all);
    }

    public Set<Class<? super T>> a() {
        return interfaces;
    }

    public Set<f> b() {
        return dependencies;
    }

    public d<T> c() {
        return factory;
    }

    public boolean e() {
        return instantiation == ALWAYS_EAGER;
    }

    public boolean f() {
        return instantiation == EAGER_IN_DEFAULT_APP;
    }

    @Override
    public String toString() {
        return "Component" + interfaces + " dependencies " + dependencies;
    }
}
