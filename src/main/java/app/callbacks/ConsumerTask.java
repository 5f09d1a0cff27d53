/*
 * Holds a target, one argument and an int kind as a Runnable to be run later. run dispatches on
 * kind. Most branches cast both values and forward them to a static helper. Kind 4 carries its own
 * logic: it acquires a DRM session for a Format and records the reference in its manager's
 * preacquiredSessionReferences. Kinds 0 to 7 are explicit, and any other value reaches the default
 * branch, which sends a string through TpatSender.b.
 */
package app.callbacks;

import android.location.Location;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;

import com.amazon.aps.shared.analytics.APSEvent;
import com.amazon.aps.shared.util.APSNetworkManager;
import com.applovin.impl.gc;
import com.applovin.sdk.AppLovinBidTokenCollectionListener;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.impl.t7_2;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.util.Assertions;
import com.ironsource.ak;
import com.ironsource.dq;
import com.ironsource.kk;
import com.ironsource.lq$a;
import com.ironsource.xp;
import com.ironsource.yj;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayInitListener;
import com.vungle.ads.internal.network.TpatSender;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class ConsumerTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public ConsumerTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        // Hands both values to LocationManagerCompat.a rather than calling accept here.
        Consumer<Location> listener = (Consumer<Location>) target;
        Location loc = (Location) argument;
        LocationManagerCompat.a(listener, loc);
        break;
      case 1:
        APSNetworkManager networkManager = (APSNetworkManager) target;
        APSEvent event = (APSEvent) argument;
        APSNetworkManager.a(networkManager, event);
        break;
      case 2:
        AppLovinBidTokenCollectionListener tokenListener = (AppLovinBidTokenCollectionListener) target;
        String token = (String) argument;
        gc.G(tokenListener, token);
        break;
      case 3:
        InterstitialCallback callback = (InterstitialCallback) target;
        Interstitial interstitial = (Interstitial) argument;
        t7_2.c(callback, interstitial);
        break;
      case 4:
        DefaultDrmSessionManager.d reference = (DefaultDrmSessionManager.d) target;
        Format format = (Format) argument;
        // Acquisition happens only while the manager's prepareCallsCount is non-zero and d is
        // false. For example, a count of 0 or a d of true leaves c unchanged and adds nothing to
        // the set.
        if (reference.this$0.prepareCallsCount != 0 && !reference.d) {
          DefaultDrmSessionManager manager = reference.this$0;
          // checkNotNull throws if playbackLooper is null, so this branch must run only once the
          // manager has a looper; b and the format are passed through, with false as the last
          // argument.
          reference.c = manager.acquireSession(Assertions.checkNotNull(manager.playbackLooper), reference.b, format,
              false);
          // The reference is added only after c has been assigned, so entries added here always
          // carry the session from this call.
          reference.this$0.preacquiredSessionReferences.add(reference);
        }
        break;
      case 5:
        ak.p((ak) target, (LevelPlayAdInfo) argument);
        break;
      case 6:
        LevelPlayInitListener initListener = (LevelPlayInitListener) target;
        yj error = (yj) argument;
        kk.b(initListener, error);
        break;
      case 7:
        lq$a.b((xp) target, (dq) argument);
        break;
      // Any kind other than 0 to 7 lands here and treats the argument as a String item.
      default:
        TpatSender sender = (TpatSender) target;
        String item = (String) argument;
        TpatSender.b(sender, item);
        break;
    }
  }
}
