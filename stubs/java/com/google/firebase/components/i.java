// Stand-in for Firebase's unsatisfied-dependency exception, as l.java throws it.
package com.google.firebase.components;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
