// Stand-in for Firebase's EventHandler: handles the event it is given.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
