// Stand-in for Firebase's event subscriber interface, as the component runtime (l.java, n.java)
// names it. n declares it and implements no method of it, so it has none.
package com.google.firebase.b;

public interface d {
}
