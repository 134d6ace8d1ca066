// Stand-in for Firebase's event publisher interface, as the component runtime's EventBus
// implements it.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
