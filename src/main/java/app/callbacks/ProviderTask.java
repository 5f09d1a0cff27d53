/*
 * Packages a target, one argument and an int kind as a Runnable for later execution. Kind 0
 * forwards a provider-disabled event through a, skipping it when a is null. Kind 5 delivers an
 * event to the handler held as a map entry's key. The other kinds cast both values and hand them
 * to static helpers. Kinds 0 to 8 are explicit, and any other value passes a String to
 * CommonInitAwaitingGetHeaderBiddingToken.b.
 */
package app.callbacks;

import android.content.Context;

import androidx.core.location.LocationManagerCompat;

import com.applovin.impl.a7_2;
import com.appsflyer.internal.AFi1hSDK;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.impl.ha;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.ak;
import com.ironsource.dq;
import com.ironsource.kq;
import com.ironsource.zp;
import com.unity3d.ads.core.domain.CommonInitAwaitingGetHeaderBiddingToken;
import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.Map;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class ProviderTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public ProviderTask(Object target, Object argument, int kind) {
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
        // Read into a local once, so the null check and the call use the same value.
        final LocationManagerCompat.k_2 transport = provider.a;
        if (transport != null) {
          transport.b.onProviderDisabled(providerName);
        }
        break;
      case 1:
        a7_2.a_2 listener = (a7_2.a_2) target;
        a7_2 ad = (a7_2) argument;
        a7_2.a_2.c(listener, ad);
        break;
      case 2:
        AFi1hSDK instance = (AFi1hSDK) target;
        Context appContext = (Context) argument;
        AFi1hSDK.a(instance, appContext);
        break;
      case 3:
        RewardedCallback callback = (RewardedCallback) target;
        Rewarded rewarded = (Rewarded) argument;
        ha.a(callback, rewarded);
        break;
      case 4:
        // Raw ImmutableMap; key and value types are not checked before the call.
        ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) target, (ImmutableMap) argument);
        break;
      case 5:
        Map.Entry eventWithExecutor = (Map.Entry) target;
        Event<?> eventToDeliver = (Event<?>) argument;
        ((EventHandler) eventWithExecutor.getKey()).handle(eventToDeliver);
        break;
      case 6:
        FirebaseMessaging messaging = (FirebaseMessaging) target;
        TaskCompletionSource<Void> completion = (TaskCompletionSource<Void>) argument;
        FirebaseMessaging.e(messaging, completion);
        break;
      case 7:
        ak.l((ak) target, (LevelPlayAdInfo) argument);
        break;
      case 8:
        kq.h((dq) target, (zp) argument);
        break;
      // Reached for kind 9 and above and for negative kinds.
      default:
        CommonInitAwaitingGetHeaderBiddingToken token = (CommonInitAwaitingGetHeaderBiddingToken) target;
        CommonInitAwaitingGetHeaderBiddingToken.b(token, (String) argument);
        break;
    }
  }
}
