/*
 * Lets one object stand in for several single-method callback interfaces by holding a target and
 * an int kind; each interface method casts the target to the type it expects and forwards the
 * call. Only invoke looks at kind: kind 4 sends the target to a player listener as a video size,
 * and every other value treats the target as a player state. The other methods ignore kind. The
 * caller must therefore pair the target type with the interface under which it registers the
 * adapter, or the cast throws ClassCastException at call time.
 */
package app.callbacks;

import android.database.sqlite.SQLiteDatabase;

import androidx.arch.core.util.Function;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;

import com.applovin.impl.h4;
import com.applovin.impl.tl;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Shared adapter for several single-target callback interfaces; {@code kind} selects the
 * behaviour where one interface method serves more than one use.
 */
public final class CallbackAdapter
    implements
        CancellationSignal.OnCancelListener,
        h4.c,
        Function,
        SQLiteEventStore.d,
        ListenerSet.Event {
  /**
   * Read only by invoke, and any value other than 4 takes the player-state branch.
   */
  public final int kind;
  public final Object target;

  public CallbackAdapter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void invoke(Object listener) {
    switch(kind) {
      case 4:
        VideoSize videoSize = (VideoSize) target;
        ((Player.Listener) listener).onVideoSizeChanged(videoSize);
        break;
      default:
        Player.Listener playerListener = (Player.Listener) listener;
        SimpleBasePlayer.State state = (SimpleBasePlayer.State) target;
        SimpleBasePlayer.G(state, playerListener);
        break;
    }
  }

  @Override
  public void onCancel() {
    LocationManagerCompat.f_2 state = (LocationManagerCompat.f_2) target;
    // The check and the set of e happen under the state's own lock, so exactly one cancel gets
    // past this block and later or concurrent calls return without tearing down twice.
    synchronized (state) {
      if (state.e) {
        return;
      }
      state.e = true;
    }
    // Teardown runs outside the lock once e is set: it clears d, unregisters the state through
    // removeUpdates on a, then drops any pending f from c.
    state.d = null;
    state.a.removeUpdates(state);
    if (state.f != null) {
      state.c.removeCallbacks(state.f);
      // f is nulled after removal, so a later pass sees nothing left to remove.
      state.f = null;
    }
  }

  @Override
  public Object a() {
    SQLiteDatabase db = (SQLiteDatabase) target;
    return SQLiteEventStore.e(db);
  }

  @Override
  public void a(h4.b_2 b) {
    h4.f((h4) target, b);
  }

  @Override
  public Object apply(Object app) {
    final com.applovin.impl.sdk.ad.b_2 ad = (com.applovin.impl.sdk.ad.b_2) target;
    return com.applovin.impl.sdk.ad.b_2.X(ad, (tl) app);
  }
}
