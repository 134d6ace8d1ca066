// Stand-in for Firebase's provider type, as the component runtime (ComponentRuntime) names it:
// hands out an instance on request.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
