// Stand-in for Firebase's event subscriber interface, as the component runtime (l.java, n.java)
// names it: the two subscribe methods n implements.
package com.google.firebase.b;

import java.util.concurrent.Executor;

public interface d {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);

    <T> void a(Class<T> type, b<? super T> handler);
}
