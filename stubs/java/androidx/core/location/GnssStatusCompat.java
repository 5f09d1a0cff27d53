// Stand-in for androidx's GnssStatusCompat (a satellite status), with its Callback for GNSS events
// (each method does nothing unless overridden).
package androidx.core.location;

public class GnssStatusCompat {
    public abstract static class Callback {
        public void onStarted() {
        }

        public void onStopped() {
        }

        public void onFirstFix(int ttffMillis) {
        }

        public void onSatelliteStatusChanged(GnssStatusCompat status) {
        }
    }
}
