// Stand-in for Firebase's inject Provider: gives a value when asked.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
