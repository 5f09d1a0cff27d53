// Stand-in for androidx's LocationManagerCompat: a hands a location to a consumer; f_2 is a
// current-location request, i_2 a GNSS status registration, l_2 a location listener transport with its
// key k_2.
package androidx.core.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class LocationManagerCompat {
    public static void a(Consumer<Location> consumer, Location location) {
        consumer.accept(location);
    }

    /**
     * A current-location request on the location manager a: the first location it hears of (null when
     * its timeout f, posted on c, runs first) goes to the consumer d, once; e is set once it is done.
     */
    public static final class f_2 implements LocationListener {
        public final LocationManager a;
        public final Handler c;
        public Consumer<Location> d;
        public boolean e;
        public Runnable f;

        public f_2(LocationManager a, Handler c, Consumer<Location> d) {
            this.a = a;
            this.c = c;
            this.d = d;
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (this) {
                if (e) {
                    return;
                }
                e = true;
            }
            // Delivered or timed out, the request is over: off the location manager, its timeout gone.
            a.removeUpdates(this);
            if (f != null) {
                c.removeCallbacks(f);
                f = null;
            }
            d.accept(location);
        }
    }

    /** A GNSS status registration: its callback b, and c, the executor it stands registered with. */
    public static final class i_2 {
        public final GnssStatusCompat.Callback b;
        public volatile Executor c;

        public i_2(GnssStatusCompat.Callback b, Executor c) {
            this.b = b;
            this.c = c;
        }
    }

    /** A location listener transport's key: the listener b. */
    public static final class k_2 {
        public final LocationListenerCompat b;

        public k_2(LocationListenerCompat b) {
            this.b = b;
        }
    }

    /** A location listener transport: its key a, null once it is unregistered. */
    public static final class l_2 {
        public volatile k_2 a;

        public l_2(k_2 a) {
            this.a = a;
        }
    }
}
