/*
 * Packages a target, one argument and an int kind as a Runnable. Kind 0 delivers a Location by
 * reading the provider's a and, if it is non-null, calling onLocationChanged on its b. Kinds 1 to
 * 4 forward to static helpers. Any other value reports a VungleError for a banner through
 * BannerAd$adPlayCallback$1.b.
 */
package app.callbacks;

import android.location.Location;

import androidx.core.location.LocationManagerCompat;

import com.applovin.impl.a7_2;
import com.applovin.impl.adview.g_2;
import com.applovin.impl.p9;
import com.ironsource.ik;
import com.ironsource.xj;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAd$adPlayCallback$1;
import com.vungle.ads.VungleError;

/** Deferred callback taking a target and one argument; {@code kind} selects the call. */
public final class LocationTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public LocationTask(Object target, Object argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        LocationManagerCompat.l_2 provider = (LocationManagerCompat.l_2) target;
        Location location = (Location) argument;
        // a is read once into a local, so the null check and the call use the same value even if
        // the field changes between them.
        final LocationManagerCompat.k_2 transport = provider.a;
        if (transport != null) {
          transport.b.onLocationChanged(location);
        }
        break;
      case 1:
        a7_2.a_2 listener = (a7_2.a_2) target;
        a7_2 ad = (a7_2) argument;
        a7_2.a_2.d(listener, ad);
        break;
      case 2:
        p9.e((g_2) target, (Runnable) argument);
        break;
      case 3:
        ik.q((ik) target, (LevelPlayAdInfo) argument);
        break;
      case 4:
        xj.m((xj) target, (LevelPlayBannerAdViewListener) argument);
        break;
      // Reached for kind 5 and above and for negative kinds.
      default:
        BannerAd bannerAd = (BannerAd) target;
        VungleError error = (VungleError) argument;
        BannerAd$adPlayCallback$1.b(bannerAd, error);
        break;
    }
  }
}
