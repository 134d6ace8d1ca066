// Stand-in for Firebase's lazy component provider, as l.java creates it: builds the instance on the
// first request, once, and hands out that same instance after.
package com.google.firebase.components;

final class p<T> implements com.google.firebase.c.a_2<T> {
    private d<T> factory;
    private final b container;
    private volatile T instance;

    p(d<T> factory, b container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public T a() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = factory.a(container);
                    instance = result;
                    factory = null;
                }
            }
        }
        return result;
    }
}
