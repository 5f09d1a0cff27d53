/*
 * Packages a target and two arguments with an int kind as a Runnable. Kind 0 passes a
 * GnssStatusCompat to the reference's b, but only while its c is the very executor the task was
 * made with. Any other kind passes an ad and a map of responses to gc.l.
 */
package app.callbacks;

import androidx.core.location.GnssStatusCompat;
import androidx.core.location.LocationManagerCompat;

import com.applovin.impl.gc;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;
import java.util.concurrent.Executor;

/** Deferred callback taking a target and two arguments; {@code kind} selects the call. */
public final class SatelliteExecutorTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;
  public final Object extra;

  public SatelliteExecutorTask(Object target, Object argument, Object extra, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        LocationManagerCompat.i_2 reference = (LocationManagerCompat.i_2) target;
        Executor executor = (Executor) argument;
        GnssStatusCompat status = (GnssStatusCompat) extra;
        // Reference comparison: a task queued for one executor drops the status if c has since
        // changed or been nulled.
        if (reference.c == executor) {
          reference.b.onSatelliteStatusChanged(status);
        }
        break;
      default:
        AppLovinAdRewardListener listener = (AppLovinAdRewardListener) target;
        AppLovinAd ad = (AppLovinAd) argument;
        // Unchecked cast; the map's contents are not verified as strings here.
        Map<String, String> responses = (Map<String, String>) extra;
        gc.l(listener, ad, responses);
        break;
    }
  }
}
