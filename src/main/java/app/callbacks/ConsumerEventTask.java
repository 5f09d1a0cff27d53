/*
 * Packages a target, one argument and an int kind as a Runnable, so a call can be built now and
 * run later. run switches on kind, casts target and argument to the types that branch expects, and
 * passes both on, mostly to a static helper of the target's type. Kinds 0 to 6 have their own
 * branches; any other value, including a negative one, reaches the default branch. A wrong kind or
 * a mismatched argument type therefore shows up only when run executes, as a ClassCastException.
 */
package app.callbacks;

import android.location.Location;

import androidx.core.util.Consumer;

import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.appsflyer.internal.AFi1cSDK;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.vungle.ads.internal.persistence.FilePreferences;

import java.io.Serializable;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class ConsumerEventTask implements Runnable {
  /**
   * Set once in the constructor, so a given instance runs the same branch every time.
   */
  public final int kind;

  public final Object target;
  public final Object argument;

  /**
   * Parameter order is target, argument, kind, while the fields are assigned kind first; callers
   * must pass kind last.
   */
  public ConsumerEventTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        // The generic cast is unchecked, so a consumer of another element type fails only inside
        // accept, not here.
        Consumer<Location> listener = (Consumer<Location>) target;
        Location arg = (Location) argument;
        // The only branch that calls the target itself instead of a static helper.
        listener.accept(arg);
        break;
      case 1:
        ApsAsyncUtil.b((ApsAsyncUtil.ApsReturnRunnable) this.target, (ApsAsyncUtil.ApsExecutionListener) argument);
        break;
      case 2:
        AFi1cSDK instance = (AFi1cSDK) target;
        Runnable handlerTask = (Runnable) argument;
        AFi1cSDK.b(instance, handlerTask);
        break;
      case 3:
        DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) target;
        DrmSessionEventListener drmListener = (DrmSessionEventListener) argument;
        DrmSessionEventListener.EventDispatcher.b(dispatcher, drmListener);
        break;
      case 4:
        VideoRendererEventListener.EventDispatcher videoDispatcher = (VideoRendererEventListener.EventDispatcher) target;
        VideoSize videoSize = (VideoSize) argument;
        VideoRendererEventListener.EventDispatcher.h(videoDispatcher, videoSize);
        break;
      case 5:
        k4.p_2 configResourceBackendRegistrar = (k4.p_2) target;
        Provider<?> provider = (Provider<?>) argument;
        ComponentRuntime.d(configResourceBackendRegistrar, provider);
        break;
      case 6:
        LevelPlayNativeAd nativeAd = (LevelPlayNativeAd) target;
        AdInfo adInfo = (AdInfo) argument;
        LevelPlayNativeAd.e(nativeAd, adInfo);
        break;
      // Also catches every kind above 6 and every negative kind, treating the target as
      // FilePreferences and the argument as a Serializable.
      default:
        FilePreferences prefs = (FilePreferences) target;
        Serializable id = (Serializable) argument;
        FilePreferences.a(prefs, id);
        break;
    }
  }
}
