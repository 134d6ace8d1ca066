// Stand-in for Firebase's component dependency, as l.java calls it: an interface and whether it is
// required.
package com.google.firebase.components;

public final class f {
    private final Class<?> anInterface;
    private final boolean required;

    public f(Class<?> anInterface, boolean required) {
        this.anInterface = anInterface;
        this.required = required;
    }

    public Class<?> a() {
        return anInterface;
    }

    public boolean b() {
        return required;
    }

    @Override
    public String toString() {
        return anInterface.getName() + (required ? " (required)" : " (optional)");
    }
}
