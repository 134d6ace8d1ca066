// Stand-in for Firebase's unsatisfied-dependency exception, as ComponentRuntime throws it.
package com.google.firebase.components;

public class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }
}
