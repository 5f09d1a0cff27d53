/*
 * Packages a target, one argument and an int kind as a Runnable; run picks a branch by kind, casts
 * both values and forwards them. Most branches call a static helper of the target's type, but a
 * few act inline. Kind 0 fires onStarted only if the reference still points at the executor the
 * task was made with. Kind 5 pushes the current download list into a download service. Kind 11
 * takes a boxed Integer as its target. Kinds 0 to 11 are explicit, and any other value falls to
 * the AndroidPlatform branch.
 */
package app.callbacks;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;

import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.applovin.impl.am;
import com.applovin.impl.gc;
import com.applovin.impl.pe;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Callables;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.qh;
import com.unity3d.services.store.core.api.Store;
import com.vungle.ads.internal.platform.AndroidPlatform;

import java.util.concurrent.Executor;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class ExecutorCallbackTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public ExecutorCallbackTask(Object target, Object argument, int kind) {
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
        // The comparison is by reference. If c has been replaced or nulled since the task was
        // queued, the event is dropped: a task built with executor A does nothing once c is B,
        // even if B equals A.
        if (reference.c == executor) {
          reference.b.onStarted();
        }
        break;
      case 1:
        ApsAsyncUtil.c((ApsAsyncUtil.ApsReturnRunnable) this.target, (ApsAsyncUtil.ApsExecutionListener) argument);
        break;
      case 2:
        am provider = (am) target;
        pe listener = (pe) argument;
        am.e(provider, listener);
        break;
      case 3:
        AppLovinAdClickListener clickListener = (AppLovinAdClickListener) target;
        AppLovinAd ad = (AppLovinAd) argument;
        gc.t(clickListener, ad);
        break;
      case 4:
        DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) target;
        DrmSessionEventListener drmListener = (DrmSessionEventListener) argument;
        DrmSessionEventListener.EventDispatcher.a(dispatcher, drmListener);
        break;
      case 5:
        DownloadService.b_2 task = (DownloadService.b_2) target;
        DownloadService service = (DownloadService) argument;
        // The list is read from b when the task runs, not when it was queued, so the service
        // receives the downloads as they stand at that moment.
        service.notifyDownloads(task.b.getCurrentDownloads());
        break;
      case 6:
        // The argument is the nested type c of AdsMediaSource, passed with the source to its
        // static c.
        AdsMediaSource.c((AdsMediaSource) target, (AdsMediaSource.c) argument);
        break;
      case 7:
        VideoRendererEventListener.EventDispatcher videoDispatcher = (VideoRendererEventListener.EventDispatcher) target;
        DecoderCounters counters = (DecoderCounters) argument;
        VideoRendererEventListener.EventDispatcher.a(videoDispatcher, counters);
        break;
      case 8:
        // Raw Supplier type; no element type is checked before the pair reaches Callables.b.
        Supplier supplier = (Supplier) target;
        Runnable runnable = (Runnable) argument;
        Callables.b(supplier, runnable);
        break;
      case 9:
        LevelPlayNativeAd nativeAd = (LevelPlayNativeAd) target;
        AdInfo adInfo = (AdInfo) argument;
        LevelPlayNativeAd.c(nativeAd, adInfo);
        break;
      case 10:
        qh.c((qh) target, (IronSourceError) argument);
        break;
      case 11:
        // Here the target is the error type as an Integer value rather than an object with
        // behaviour; unboxing, and any null handling, are left to Store.a.
        Integer errortype = (Integer) target;
        String errMsg = (String) argument;
        Store.a(errortype, errMsg);
        break;
      // Reached for kind 12 and above and for negative kinds; the argument's cast to
      // Consumer<String> is unchecked.
      default:
        AndroidPlatform androidPlatform = (AndroidPlatform) target;
        Consumer<String> logger = (Consumer<String>) argument;
        AndroidPlatform.b(androidPlatform, logger);
        break;
    }
  }
}
