/*
 * Connects a worker thread to the main looper. run posts the call, registers the instance in the
 * static waiting set and blocks on its own monitor. finish is the single exit for both the posted
 * call and abort. Because only the first finish counts, a call result that arrives after abort is
 * dropped.
 */
package org.ralnevo.lib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs a call on the UI thread and hands its result back to the calling thread, which waits for
 * it. On the UI thread the call runs at once. While ignore[0] is set (a lifecycle step under way)
 * the call is posted but nobody waits for it, and the result is null; abort() releases every
 * waiting caller with null.
 */
public class UIWithResultDeadlock<T> {
    /**
     * run reads this flag while holding a lock on the array itself. A writer that takes the same
     * lock therefore splits callers cleanly: those checked before the write wait, and those
     * checked after it do not.
     */
    public static final boolean[] ignore = {false};
    /**
     * Holds exactly the callers blocked in run that abort can release; access is guarded by the
     * set's own monitor.
     */
    private static final Set<UIWithResultDeadlock<?>> waiting = new HashSet<>();

    private final CallWithResult<T> call;
    private T result;
    /**
     * Set by the first finish only, so a second value never overwrites the first.
     */
    private boolean done;

    public UIWithResultDeadlock(CallWithResult<T> call) {
        this.call = call;
    }

    public T run() {
        // Posting and then waiting on the main thread would block the looper that has to run the
        // call, so the call runs directly here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return call.run();
        }

        boolean wait;
        synchronized (ignore) {
            wait = !ignore[0];
            if (wait) {
                synchronized (waiting) {
                    waiting.add(this);
                }
            }
        }

        // Posted even when nobody waits, so the call's side effects still happen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish(call.run());
            }
        });

        if (!wait) {
            return null;
        }

        synchronized (this) {
            try {
                // The loop guards against spurious wakeups; done is read under this monitor, which
                // finish also holds.
                while (!done) {
                    wait();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The posted call still runs later, and its finish
                // removes this instance from waiting.
                Thread.currentThread().interrupt();
                return null;
            }
            return result;
        }
    }

    /**
     * Synchronized on the instance so that result and done are visible to the waiter. The waiting
     * lock is only ever taken inside this one.
     */
    private synchronized void finish(T value) {
        synchronized (waiting) {
            waiting.remove(this);
        }
        if (!done) {
            result = value;
            done = true;
            notifyAll();
        }
    }

    public static void abort() {
        ArrayList<UIWithResultDeadlock<?>> released;
        synchronized (waiting) {
            // Copies the set and drops the lock before calling finish, because finish takes the
            // instance lock and then waiting, the opposite order.
            released = new ArrayList<>(waiting);
        }
        for (UIWithResultDeadlock<?> caller : released) {
            caller.finish(null);
        }
    }
}
