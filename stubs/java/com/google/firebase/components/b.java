// Stand-in for Firebase's component container interface, as l.java implements it.
package com.google.firebase.components;

public interface b {
    // The instance of anInterface, or null when no component provides it.
    Object a(Class anInterface);

    // The provider of anInterface, or null when no component provides it.
    <T> com.google.firebase.c.a_2<T> b(Class<T> anInterface);
}
