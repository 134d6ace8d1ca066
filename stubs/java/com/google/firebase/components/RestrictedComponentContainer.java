// Stand-in for Firebase's restricted container, as ComponentRuntime creates it: the container a
// component's factory gets, which hands out only the interfaces the component lists as
// dependencies.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {
    private final Component<?> component;
    private final Set<Class<?>> allowed = new HashSet<>();
    private final ComponentContainer delegate;

    RestrictedComponentContainer(Component<?> component, ComponentContainer delegate) {
        this.component = component;
        this.delegate = delegate;
        for (Dependency dependency : component.getDependencies()) {
            allowed.add(dependency.getInterface());
        }
    }

    @Override
    public Object get(Class anInterface) {
        return ComponentContainer.get(this, anInterface);
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> anInterface) {
        if (!allowed.contains(anInterface)) {
            throw new IllegalArgumentException(component + " requested " + anInterface.getName() + ", which it does not list as a dependency");
        }
        return delegate.getProvider(anInterface);
    }
}
