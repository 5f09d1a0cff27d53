/*
 * A one-method task whose return value UIWithResultDeadlock carries back to the thread that waits
 * for it.
 */
package org.ralnevo.lib.core;

/**
 * A call that UIWithResultDeadlock runs on the UI thread.
 */
public interface CallWithResult<T> {
    T run();
}
