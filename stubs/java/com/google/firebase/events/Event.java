// Stand-in for Firebase's Event, an event published to its handlers.
package com.google.firebase.events;

/**
 * This carries no type or payload here, unlike Firebase's Event, which has getType and getPayload.
 */
public class Event<T> {
}
