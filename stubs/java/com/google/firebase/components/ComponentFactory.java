// Stand-in for Firebase's component factory (ComponentRuntime hands Component.getFactory() to
// Lazy): builds a component's instance from a container that holds its dependencies.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
