// Stand-in for Firebase's provider type, as the component runtime (l.java) names it: hands out an
// instance on request.
package com.google.firebase.c;

public interface a_2<T> {
    T a();
}
