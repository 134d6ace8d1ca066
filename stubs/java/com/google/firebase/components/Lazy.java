// Stand-in for Firebase's lazy component provider, as ComponentRuntime creates it: builds the
// instance on the first request, once, and hands out that same instance after.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
    private ComponentFactory<T> factory;
    private final ComponentContainer container;
    private volatile T instance;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = factory.create(container);
                    instance = result;
                    factory = null;
                }
            }
        }
        return result;
    }
}
