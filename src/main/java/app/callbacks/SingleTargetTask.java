/*
 * Runs one action on a single target chosen by kind. Kind 0 clears f on a location state and
 * reports a null location. Kind 1 shows the soft keyboard for a view. The other kinds call static
 * helpers on the target.
 */
package app.callbacks;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.location.LocationManagerCompat;

import com.chartboost.sdk.impl.gd;
import com.ironsource.fq;
import com.ironsource.i6_2;
import com.ironsource.kq;
import com.ironsource.x_2;

/** Deferred callback on a single target; {@code kind} selects the call. */
public final class SingleTargetTask implements Runnable {
  public final int kind;
  public final Object target;

  public SingleTargetTask(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        LocationManagerCompat.f_2 state = (LocationManagerCompat.f_2) target;
        // f is cleared before onLocationChanged(null), so the state has no pending f during that
        // call; in onCancel, a null f skips removeCallbacks.
        state.f = null;
        state.onLocationChanged((Location) null);
        break;
      case 1:
        final View view = (View) target;
        InputMethodManager imm =
            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service comes from the view's own context, and flag 0 passes no show flags.
        imm.showSoftInput(view, 0);
        break;
      case 2:
        com.applovin.impl.sdk.j_2 workflow = (com.applovin.impl.sdk.j_2) target;
        com.applovin.impl.sdk.j_2.h(workflow);
        break;
      case 3:
        gd.a((gd) target);
        break;
      case 4:
        i6_2.d((i6_2) target);
        break;
      case 5:
        fq bannerInternal = (fq) target;
        kq.j(bannerInternal);
        break;
      // Catches kind 6 and above and negative kinds.
      default:
        x_2 ad = (x_2) target;
        x_2.i(ad);
        break;
    }
  }
}
