// Stand-in for Firebase's component registrar interface, as l.java calls it.
package com.google.firebase.components;

import java.util.List;

public interface e {
    List<a_2<?>> getComponents();
}
