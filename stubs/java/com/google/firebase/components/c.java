// Stand-in for Firebase's container lookup helper, as l.java calls it: gets an instance through
// the container's provider.
package com.google.firebase.components;

final class c {
    private c() {
    }

    static Object a(b container, Class anInterface) {
        com.google.firebase.c.a_2<?> provider = container.b(anInterface);
        if (provider == null) {
            return null;
        }
        return provider.a();
    }
}
