// Stand-in for Firebase's event type, as the component runtime (n.java) names it: an event keyed by
// its type.
package com.google.firebase.b;

public class a_2<T> {
    private final Class<T> type;

    public a_2(Class<T> type) {
        this.type = type;
    }

    public Class<T> a() {
        return type;
    }
}
