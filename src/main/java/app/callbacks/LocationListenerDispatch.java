/*
 * Static default behaviour for the optional callbacks of a LocationListenerCompat: a batch of
 * locations is delivered one at a time, and the first-fix, provider and status events do nothing.
 */
package app.callbacks;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.location.LocationListenerCompat;

import java.util.List;

/** Default implementations of the optional {@link LocationListenerCompat} callbacks. */
public final class LocationListenerDispatch {
  public static void dispatchLocations(
      final LocationListenerCompat listener, @NonNull List<Location> locations) {
    // Size is read once, so the list must not change while the loop runs. An empty list makes no
    // calls, and each location goes to onLocationChanged in list order, e.g. three locations give
    // three calls.
    for (int i = 0, size = locations.size(); i < size; i++) {
      listener.onLocationChanged(locations.get(i));
    }
  }

  public static void dispatchFirstFix(final LocationListenerCompat listener, final int ttffMs) {
    // No-op by default.
  }

  public static void dispatchProviderEnabled(
      final LocationListenerCompat listener, @NonNull String provider) {
    // No-op by default.
  }

  public static void dispatchProviderDisabled(
      final LocationListenerCompat listener, @NonNull String provider) {
    // No-op by default.
  }

  public static void dispatchStatusChanged(
      LocationListenerCompat listener,
      @NonNull String provider,
      final int status,
      @Nullable final Bundle extras) {
    // No-op by default.
  }
}
