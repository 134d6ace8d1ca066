// Stand-in for Firebase's component factory (no caller names it; l.java hands a_2.c() to p): builds
// a component's instance from a container that holds its dependencies.
package com.google.firebase.components;

public interface d<T> {
    T a(b container);
}
