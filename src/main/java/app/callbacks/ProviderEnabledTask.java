/*
 * Packages a target, one argument and an int kind as a Runnable. Kind 0 forwards a
 * provider-enabled event through the provider's a and is skipped when a is null. Kinds 1 to 7 cast
 * the pair and pass it to static helpers, covering a touch event, a display error string, an audio
 * sink error and several error or event names. Every other value runs xj.h with ad info.
 */
package app.callbacks;

import android.view.MotionEvent;

import androidx.core.location.LocationManagerCompat;

import com.applovin.impl.gc;
import com.applovin.impl.qr;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.ironsource.kt;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.oh;
import com.ironsource.tn;
import com.ironsource.xj;
import com.unity3d.mediation.LevelPlayAdInfo;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class ProviderEnabledTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public ProviderEnabledTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        LocationManagerCompat.l_2 provider = (LocationManagerCompat.l_2) target;
        String providerName = (String) argument;
        // a is copied to a local before the null check, so the check and the call see one value
        // even if the field is cleared meanwhile.
        final LocationManagerCompat.k_2 transport = provider.a;
        if (transport != null) {
          transport.b.onProviderEnabled(providerName);
        }
        break;
      case 1:
        com.applovin.impl.adview.a_2 ad = (com.applovin.impl.adview.a_2) target;
        MotionEvent event = (MotionEvent) argument;
        com.applovin.impl.adview.a_2.e(ad, event);
        break;
      case 2:
        AppLovinAdDisplayListener listener = (AppLovinAdDisplayListener) target;
        String errorString = (String) argument;
        gc.u(listener, errorString);
        break;
      case 3:
        qr.b((qr) target, (String) argument);
        break;
      case 4:
        AudioRendererEventListener.EventDispatcher dispatcher = (AudioRendererEventListener.EventDispatcher) target;
        // The error is typed only as Exception; the helper receives it unchanged.
        Exception audioSinkError = (Exception) argument;
        AudioRendererEventListener.EventDispatcher.c(dispatcher, audioSinkError);
        break;
      case 5:
        kt.d((kt) target, (tn) argument);
        break;
      case 6:
        oh.b((oh) target, (IronSourceError) argument);
        break;
      case 7:
        com.ironsource.sdk.controller.v_2.r_2 controller = (com.ironsource.sdk.controller.v_2.r_2) target;
        String eventName = (String) argument;
        com.ironsource.sdk.controller.v_2.r_2.a(controller, eventName);
        break;
      // Catches kind 8 and above and negative kinds.
      default:
        xj.h((xj) target, (LevelPlayAdInfo) argument);
        break;
    }
  }
}
