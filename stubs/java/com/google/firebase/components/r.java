// Stand-in for Firebase's restricted container, as l.java creates it: the container a component's
// factory gets, which hands out only the interfaces the component lists as dependencies.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

final class r implements b {
    private final a_2<?> component;
    private final Set<Class<?>> allowed = new HashSet<>();
    private final b delegate;

    r(a_2<?> component, b delegate) {
        this.component = component;
        this.delegate = delegate;
        for (f dependency : component.b()) {
            allowed.add(dependency.a());
        }
    }

    @Override
    public Object a(Class anInterface) {
        return c.a(this, anInterface);
    }

    @Override
    public <T> com.google.firebase.c.a_2<T> b(Class<T> anInterface) {
        if (!allowed.contains(anInterface)) {
            throw new IllegalArgumentException(component + " requested " + anInterface.getName() + ", which it does not list as a dependency");
        }
        return delegate.b(anInterface);
    }
}
