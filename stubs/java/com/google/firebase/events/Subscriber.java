// Stand-in for Firebase's event subscriber interface, as the component runtime (ComponentRuntime,
// EventBus) names it: the two subscribe methods EventBus implements.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
