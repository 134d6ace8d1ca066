// Stand-in for Firebase's event type, as the component runtime's EventBus names it: an event keyed
// by its type.
package com.google.firebase.events;

/**
 * Has no payload, unlike Firebase's.
 */
public class Event<T> {
    private final Class<T> type;

    public Event(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
