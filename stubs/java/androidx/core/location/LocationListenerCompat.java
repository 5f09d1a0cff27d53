// Stand-in for androidx's LocationListenerCompat: a LocationListener whose optional callbacks hand on to
// app.callbacks.LocationListenerDispatch, which holds their default implementations.
package androidx.core.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.callbacks.LocationListenerDispatch;

import java.util.List;

public interface LocationListenerCompat extends LocationListener {
    @Override
    default void onLocationChanged(List<Location> locations) {
        LocationListenerDispatch.dispatchLocations(this, locations);
    }

    /**
     * androidx leaves the provider and status defaults empty; this stub hands each to
     * LocationListenerDispatch.
     */
    @Override
    default void onProviderEnabled(String provider) {
        LocationListenerDispatch.dispatchProviderEnabled(this, provider);
    }

    @Override
    default void onProviderDisabled(String provider) {
        LocationListenerDispatch.dispatchProviderDisabled(this, provider);
    }

    @Override
    default void onStatusChanged(String provider, int status, Bundle extras) {
        LocationListenerDispatch.dispatchStatusChanged(this, provider, status, extras);
    }
}
