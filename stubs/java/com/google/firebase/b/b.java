// Stand-in for Firebase's event handler type, as the component runtime (n.java) names it.
package com.google.firebase.b;

public interface b<T> {
    void a(a_2<T> event);
}
