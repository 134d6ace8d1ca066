// Stand-in for Firebase's event publisher interface, as the component runtime (n.java) implements
// it.
package com.google.firebase.b;

public interface c {
    void a(a_2<?> event);
}
