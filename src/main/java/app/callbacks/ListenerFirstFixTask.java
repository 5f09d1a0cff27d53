/*
 * A Runnable that carries an int besides its target and argument; the constructor chosen fixes
 * kind, 0 for a first-fix report to a location reference and 1 for a call to hc.b with a listener
 * set.
 */
package app.callbacks;

import androidx.core.location.LocationManagerCompat;

import com.applovin.impl.hc;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/** Deferred callback with an int argument; the constructor used selects the call. */
public final class ListenerFirstFixTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;
  /**
   * Time to first fix for kind 0, and for kind 1 the int handed to hc.b.
   */
  public final int value;

  public ListenerFirstFixTask(LocationManagerCompat.i_2 reference, Executor executor, int ttff) {
    this.kind = 0;
    this.target = reference;
    this.argument = executor;
    this.value = ttff;
  }

  /**
   * Parameter order differs from the first constructor (set, int, event), but it stores the event
   * as argument just the same.
   */
  public ListenerFirstFixTask(CopyOnWriteArraySet listeners, int value, hc.a_2 event) {
    this.kind = 1;
    this.target = listeners;
    this.value = value;
    this.argument = event;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        final LocationManagerCompat.i_2 reference = (LocationManagerCompat.i_2) target;
        Executor executor = (Executor) argument;
        int ttff = value;
        // Reports ttff only while c is still the same executor instance this task was built with;
        // otherwise the report is dropped.
        if (reference.c == executor) {
          reference.b.onFirstFix(ttff);
        }
        break;
      default:
        hc.b((CopyOnWriteArraySet) target, value, (hc.a_2) argument);
        break;
    }
  }
}
