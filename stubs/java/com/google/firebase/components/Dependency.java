// Stand-in for Firebase's component dependency, as ComponentRuntime calls it: an interface and
// whether it is required.
package com.google.firebase.components;

public final class Dependency {
    private final Class<?> anInterface;
    private final boolean required;

    /**
     * Firebase builds these through static factories like required and optional.
     */
    public Dependency(Class<?> anInterface, boolean required) {
        this.anInterface = anInterface;
        this.required = required;
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public String toString() {
        return anInterface.getName() + (required ? " (required)" : " (optional)");
    }
}
