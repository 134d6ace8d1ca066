// Stand-in for Firebase's component container interface, as ComponentRuntime implements it.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public interface ComponentContainer {
    // The instance of anInterface, or null when no component provides it.
    Object get(Class anInterface);

    // The provider of anInterface, or null when no component provides it.
    <T> Provider<T> getProvider(Class<T> anInterface);

    // The lookup a container's get(Class) hands on to: the instance from the container's provider.
    static Object get(ComponentContainer container, Class anInterface) {
        Provider<?> provider = container.getProvider(anInterface);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }
}
