// Stand-in for Firebase's event handler type, as the component runtime's EventBus names it.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
