// Stand-in for ExoPlayer's ListenerSet: only its Event type (an event invoked on a listener) is used
// here.
package com.google.android.exoplayer2.util;

public class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }
}
