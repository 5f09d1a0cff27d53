/*
 * Packages a target, one argument and an int kind as a Runnable for later execution. run
 * dispatches on kind. Kind 0 sends onStopped only while the reference still holds the executor the
 * task was built with. Kind 6 calls a method on the target itself with an Intent. The remaining
 * branches forward to static helpers. Kinds 0 to 7 are explicit, and every other value runs qh.b.
 */
package app.callbacks;

import android.content.Intent;

import androidx.core.location.LocationManagerCompat;

import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.internal.AFi1cSDK;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.ironsource.ak;
import com.ironsource.li;
import com.ironsource.qh;
import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.concurrent.Executor;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class ExecutorEventTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public ExecutorEventTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        LocationManagerCompat.i_2 reference = (LocationManagerCompat.i_2) target;
        Executor executor = (Executor) argument;
        // Identity check: if c is no longer this exact Executor instance, onStopped is skipped,
        // even when the current executor is equal but distinct.
        if (reference.c == executor) {
          reference.b.onStopped();
        }
        break;
      case 1:
        ApsAsyncUtil.a((ApsAsyncUtil.ApsReturnRunnable) this.target, (ApsAsyncUtil.ApsExecutionListener) argument);
        break;
      case 2:
        com.applovin.impl.sdk.j_2 workflow = (com.applovin.impl.sdk.j_2) target;
        AppLovinSdk.SdkInitializationListener listener = (AppLovinSdk.SdkInitializationListener) argument;
        com.applovin.impl.sdk.j_2.o(workflow, listener);
        break;
      case 3:
        AFi1cSDK instance = (AFi1cSDK) target;
        Runnable handlerTask = (Runnable) argument;
        AFi1cSDK.a(instance, handlerTask);
        break;
      case 4:
        DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) target;
        DrmSessionEventListener drmListener = (DrmSessionEventListener) argument;
        DrmSessionEventListener.EventDispatcher.d(dispatcher, drmListener);
        break;
      case 5:
        VideoRendererEventListener.EventDispatcher videoDispatcher = (VideoRendererEventListener.EventDispatcher) target;
        String errorString = (String) argument;
        VideoRendererEventListener.EventDispatcher.b(videoDispatcher, errorString);
        break;
      case 6:
        com.google.firebase.messaging.b_2 fcmServiceInstance = (com.google.firebase.messaging.b_2) target;
        Intent intent = (Intent) argument;
        // The only branch that calls an instance method on the target; the intent is passed
        // unchanged.
        fcmServiceInstance.a(intent);
        break;
      case 7:
        ak ad = (ak) target;
        LevelPlayAdInfo info = (LevelPlayAdInfo) argument;
        ak.i(ad, info);
        break;
      // Default for kind 8 and above and for negative kinds.
      default:
        qh.b((qh) target, (li) argument);
        break;
    }
  }
}
