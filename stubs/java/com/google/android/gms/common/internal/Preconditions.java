// Stand-in for Play services' internal argument checks, as the firebase component runtime
// (com/google/firebase/components/ComponentRuntime.java, EventBus.java) calls them: a null check
// returning its argument.
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
